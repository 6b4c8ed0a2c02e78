package au.com.dalvetra.wiki.db;

import au.com.dalvetra.io.GZIP;
import au.com.dalvetra.wiki.wiki.WikiArticle;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This is the primary Wikipedia database operator through SQLite database controlled
 * by native SQL commands. 
 */
public class WikiSQLiteHelper implements BasicWikiDBHelper {
	
	static {
		// Loading the driver class registers it with DriverManager so the "jdbc:sqlite:" URL in
		// onConnection resolves; if loading fails, the error is only printed and onConnection
		// later fails with SQLException.
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private Connection connection=null;
	private Statement statement;
	

	@Override
	public void onConnection(String dbFilePath) {
		try
	    {
	      // create a database connection
	      connection = DriverManager.getConnection("jdbc:sqlite:"+dbFilePath);
	      // Auto-commit is off, so every write method here ends with connection.commit(); a write
	      // without a commit stays pending.
	      connection.setAutoCommit(false);
	      
	      statement = connection.createStatement();
	      statement.setQueryTimeout(30);  // set timeout to 30 sec.
	    }
	    catch(SQLException e)
	    {
	      System.err.println(e.getMessage());
	    }
	}
	
	public void createInMemoryDatabase() {
		onConnection("");
	}
	
	@Override
	public void createWikiArticleTable() {
		Statement statement;
		try {
			statement = connection.createStatement();
			statement.setQueryTimeout(30);  // set timeout to 30 sec.
	
		    statement.executeUpdate(
					"CREATE TABLE IF NOT EXISTS articles (id integer primary key autoincrement, article_id integer,article blob, redirect ingeter)");
		    statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    
	}
	
	@Override
	public void insertArticle(WikiArticle article) throws SQLException {
		PreparedStatement prepStmt;
		
		// Version 1 rows carry title and abstract columns; any other version writes id,
		// article_id, article and redirect, the columns made by createWikiArticleTable.
		if(WikiArticle.version == DATABASE_VERSION_1) {	
			prepStmt = connection.prepareStatement(
					"INSERT INTO articles (article_id, title, abstract, article) VALUES (?, ?, ?, ?)");
			prepStmt.setInt(1, article.getArticleId());
			prepStmt.setString(2, article.getTitle());
			
			byte[] blobAbs, blobArticle;
			
			// A non-zero mode stores GZIP-compressed blobs, but if compression throws, the raw
			// bytes are stored instead, so a stored blob is not always compressed.
			if(article.getMode() != 0) {
				try {
					blobAbs = GZIP.compress(article.getAbstract());
				} catch (IOException e) {
					blobAbs = article.getAbstract();
				}
				try {
					blobArticle = GZIP.compress(article.getArticle());
				} catch (IOException e) {
					blobArticle = article.getArticle();
				}
			} else {
				blobAbs = article.getAbstract();
				blobArticle = article.getArticle();
			}
			prepStmt.setBytes(3, blobAbs);
			prepStmt.setBytes(4, blobArticle);
		} else {
			prepStmt = connection.prepareStatement(
					"INSERT INTO articles (id, article_id, article, redirect) VALUES (?, ?, ?, ?)");
			prepStmt.setLong(1, article.getId());
			prepStmt.setInt(2, article.getArticleId());
			prepStmt.setBytes(3, article.getArticle());
			// Redirect is kept as integer 1 or 0; getWikiArticle reads 1 as true.
			prepStmt.setInt(4, (article.isRedirect()? 1: 0));
		}
		prepStmt.executeUpdate();
		prepStmt.close();
		connection.commit();
	}
	
	@Override
	public void insertTitle(WikiArticle article) throws SQLException {
		
		String sqlStr;
		long id;
		// This branches on WikiDataSource.version, not on WikiArticle.version as insertArticle
		// does.
		if(WikiDataSource.version == DATABASE_VERSION_1) {
			sqlStr = "INSERT INTO articles (article_id, title) VALUES (?, ?)";
			id = article.getArticleId();
		} else {
			sqlStr = "insert into titles values (?, ?)";
			id = article.getId();
		}
		
		PreparedStatement prepStmt = connection.prepareStatement(sqlStr);
		prepStmt.setLong(1, id);
		prepStmt.setString(2, article.getTitle());
		
		prepStmt.executeUpdate();
		prepStmt.close();
		connection.commit();
	}
	
	/**
	 * Update the abstract field of a Wikipedia article record
	 * 
	 * @param article
	 *            The article with the new abstract field and the article ID of the record to be updated
	 * @throws SQLException
	 */
	@Override
	public void updateArticleAbstract(WikiArticle article)
			throws SQLException {
		PreparedStatement prepStmt = connection.prepareStatement(
				"UPDATE articles set abstract=? where article_id=?");
		byte[] blobAbs; 
		if(article.getMode() != 0) {
			try {
				blobAbs = GZIP.compress(article.getAbstract());
			} catch (IOException e) {
				blobAbs = article.getAbstract();
			}
		} else {
			blobAbs = article.getAbstract();
		}
		prepStmt.setBytes(1, blobAbs);
		prepStmt.setInt(2, article.getArticleId());
		
		prepStmt.executeUpdate();
		prepStmt.close();
		connection.commit();
	}
	
	@Override
	public void updateArticleArticle(WikiArticle article) throws SQLException {
		PreparedStatement prepStmt = connection.prepareStatement(
				"UPDATE articles set article=? where article_id=?");
		
		prepStmt.setBytes(1, article.getArticle());
		prepStmt.setInt(2, article.getArticleId());
		
		prepStmt.executeUpdate();
		prepStmt.close();
		connection.commit();
	}

	@Override
	public void onOpen(int mode) {
	}

	@Override
	public void onClose() {
		try {
			statement.close();
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getWikiArticleTitle(long id) {
		String dbName = "main";
		Statement stmt;
		String title=null;
		
		try {
			stmt = connection.createStatement();
			ResultSet rs = execute("select title from " + dbName + ".titles where id="+id, stmt);
			if (rs != null) {
				title = rs.getString("title");
				rs.close();
			}
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return title;
	}

	/**
	 * Recall an article record from a dataset
	 * @param id
	 * @return the article record
	 */
	@Override
	public WikiArticle getWikiArticle(long id) {
		return getWikiArticle("main", id);
	}
	
	@Override
	public WikiArticle getWikiArticle(String dbName, long id) {
		Statement stmt;
		WikiArticle article = new WikiArticle();
		try {
			stmt = connection.createStatement();
			// dbName is the schema name ("main" or a name given to attacheDatabase) and is
			// concatenated unquoted, so it must be a plain identifier.
			ResultSet rs = execute("select * from " + dbName + ".articles where id="+id, stmt);
			
			if (rs != null) {
				article.setId(rs.getInt("id"));
				article.setRedirect(rs.getInt("redirect") == 1 ? true: false);
				
				article.setArticle(rs.getBytes("article"));
				article.setArticleId(rs.getInt("article_id"));
				rs.close();
			}
			// The requested id overwrites the one read from the row, so the returned article
			// always carries the id asked for, even when the query fails and other fields stay
			// unset.
			article.setId(id);
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return article;
	}
	
	private void executeOnly(String sql) {
		Statement stmt;
		try {
			stmt = connection.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Returns null when the query fails; the error is only printed.
	 */
	private ResultSet execute(String sql, Statement stmt) {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rs;
	}
	
	/**
	 * attach a new database to the current database 
	 * @param pathFile the database absolute file name
	 * @param asName the name assigned to the newly attached database
	 */
	@Override
	public void attacheDatabase(String pathFile, String asName) {
		// quotes in the path are doubled to keep the SQL string literal intact
		String sql = "attach '" + String.valueOf(pathFile).replace("'", "''") + "' as " + asName;
		// asName is not quoted, so it must be a plain identifier; it is later used as the schema
		// prefix in queries.
		this.executeOnly(sql);
	}
	
	/**
	 * get the minimum article id
	 * @param dbName the name of the database
	 * @return the minimum id
	 */
	@Override
	public int getMinId(String dbName) {
		return getId(dbName, true);
	}
	
	/**
	 * get the maximum article id
	 * @param dbName
	 * @return the maximum id
	 */
	@Override
	public int getMaxId(String dbName) {
		return getId(dbName, false);
	}
	
	/**
	 * get the minimum or maximum article id depending on the parameter isMin
	 * @param dbName the name of the database
	 * @param isMin if equal to true, it will get the minimum id, otherwise, the maximum id
	 * @return the id, or 0 on failure
	 */
	private int getId(String dbName, boolean isMin) {
		Statement stmt;
		// Returns 0 when the query fails; on an empty table MIN or MAX gives NULL, which JDBC
		// getInt also reports as 0.
		int ret=0;
		try {
			stmt = connection.createStatement();
			String sql = new StringBuilder("select ").append((isMin ? "min(id)": "max(id)"))
					.append(" from ").append(WikiCommon.getDatabaseTableName(dbName, "articles")).toString();
			ResultSet rs = stmt.executeQuery(sql);

			ret = rs.getInt(1);
			if(rs != null) {
				try {
					rs.close();
				} catch(SQLException e) {
					e.printStackTrace();
				}
			}
			stmt.close();

		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return ret;
	}
	
	public void createTitleTable() {
		// id is the primary key, so inserting a title whose id already exists fails.
		String sql = "CREATE TABLE IF NOT EXISTS titles (id integer, title text, PRIMARY KEY (id) )";
		this.executeOnly(sql);
	}
	
	public void copyTitleTable(String asName) {
		int ret=0;
		Statement stmt;
		try {
			stmt = connection.createStatement();
			// "select *" depends on the attached titles table having the same column order as this
			// one; ret stays 0 if the copy fails.
			ret = stmt.executeUpdate("insert into titles select * from " + asName + ".titles");
			stmt.close();
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		System.err.println(String.format("copy %d titles", ret));
	}
	
	/**
	 * This method will restore an in-disk database file into memory currently
	 * opened. It is essentially a database copy tool.  
	 * @param fileName
	 */
	public void restore(String fileName) {
		String sql = "restore from '" + fileName +"'";
		// A failure is only printed by executeOnly, so the caller gets no signal.
		executeOnly(sql);
	}

	/**
	 * This method will backup the current opened database into an in-disk database file.
	 * It is essentially a database copy tool.
	 * 
	 * @param fileName
	 */
	public void backup(String fileName) {
		String sql = "backup to '"+fileName+"'";
		this.executeOnly(sql);
	}
	
	/**
	 * Close the opened SQLite database
	 * 
	 */
	public void close() {
		// statement is created in onConnection, so calling this before a successful onConnection
		// throws NullPointerException.
		try {
			statement.close();
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
