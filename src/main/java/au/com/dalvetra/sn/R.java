package au.com.dalvetra.sn;

public final class R {
    public static final class attr {
        public static final int ic_action_facebook = 2130772016;
        public static final int ic_action_google_plus = 2130772017;
        public static final int ic_action_twitter = 2130772015;
    }
    public static final class dimen {
        public static final int sn4j_logo_height = 2131427329;
        public static final int sn4j_logo_width = 2131427328;
    }
    public static final class drawable {
        public static final int bg_twitter = 2130837626;
        public static final int ic_action_facebook_dark = 2130837681;
        public static final int ic_action_facebook_light = 2130837682;
        public static final int ic_action_google_plus_dark = 2130837685;
        public static final int ic_action_google_plus_light = 2130837686;
        public static final int ic_action_twitter_dark = 2130837706;
        public static final int ic_action_twitter_light = 2130837707;
    }
    public static final class id {
        public static final int logo_container = 2131558546;
        public static final int wv_twitter_authorization = 2131558615;
    }
    public static final class layout {
        public static final int login = 2130903102;
        public static final int twitter_authorization = 2130903138;
    }
    public static final class string {
        public static final int add_me = 2131230772;
        public static final int app_authorized = 2131230771;
        public static final int app_name = 2131230758;
        public static final int app_socialnetwork_id = 2131230763;
        public static final int authorization_attempt_failed = 2131230775;
        public static final int follow_me = 2131230773;
        public static final int logging_in = 2131230768;
        public static final int logout_prompt = 2131230774;
        public static final int oauth_key = 2131230759;
        public static final int oauth_key_twitter = 2131230761;
        public static final int oauth_secret = 2131230760;
        public static final int oauth_secret_twitter = 2131230762;
        public static final int share = 2131230764;
        public static final int share_message_failed = 2131230770;
        public static final int share_message_succeeded = 2131230769;
        public static final int share_via = 2131230765;
        public static final int tweet = 2131230767;
        public static final int twitter = 2131230766;
    }
}
