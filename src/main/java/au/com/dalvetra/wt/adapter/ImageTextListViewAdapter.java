/*
 * Fills list cells that show a WikiPage with an image and text: the base ListViewItemAdapter
 * builds the cell, then getView picks the image source. Stored image bytes are decoded directly;
 * otherwise a thumbnail link goes to the controller's image downloader, and with neither the image
 * is hidden or given a placeholder, depending on the constructor flag.
 */
package au.com.dalvetra.wt.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.dalvetra.android.utils.ListViewItemAdapter;
import au.com.dalvetra.sn.android.BitmapUtils;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

import java.util.ArrayList;

/**
 * Image and Text List View Adapter.
 *
 */
public class ImageTextListViewAdapter extends ListViewItemAdapter<WikiPage> {
	
	protected Controller controller;
	protected boolean hideImageViewWhenImageUnavaiable;
	
	/**
	 * Starts with no items, never hides the image and uses the shared image-and-text cell layout.
	 */
	public ImageTextListViewAdapter(Controller controller) {
		this(controller, null, false);
	}

	public ImageTextListViewAdapter(Controller controller, ArrayList<WikiPage> results, boolean hideImageWhenUnavaiable) {
		this(controller, results, hideImageWhenUnavaiable, R.layout.image_text_list_cell_for_all);
	}
	
	public ImageTextListViewAdapter(Controller controller, ArrayList<WikiPage> results, boolean hideImageWhenUnavaiable, int layoutId) {
		super(layoutId, results);
		this.controller = controller;
		hideImageViewWhenImageUnavaiable = hideImageWhenUnavaiable;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// get data entry
		final WikiPage page = items.get(position);
		
		// set regular image and text list cell
		View view = super.getView(position, convertView, parent);
		
		// Any layout passed in must contain itl_image_view, or this lookup and the calls below
		// fail.
		ImageView imageView = (ImageView) view.findViewById(R.id.itl_image_view);
		// a recycled cell may have been hidden for a page without an image
		imageView.setVisibility(View.VISIBLE);
		
		if(page.getImgBytes() != null) {
			imageView.setImageBitmap(BitmapUtils.bytesToBitmap(page.getImgBytes()));
		}
		else {
			String url = page.getThumbnailLink();
			if(url != null) {
				// strip the local file protocol prefix
				int pos = url.indexOf("file://");
				if(pos > -1) {
					url = url.substring(pos + 7);
				}
				controller.getImageDownloader().download(url, imageView);
			}
			else if(hideImageViewWhenImageUnavaiable) {
				imageView.setVisibility(View.GONE);
			}
			else {
				imageView.setImageResource(R.drawable.ic_image);
				imageView.setBackgroundResource(R.color.theme_dark_background_color);
			}
			
		}
		
		return view;
	}
}
