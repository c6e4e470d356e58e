/*
 * Keeps the app's offline data in one SQLite file: posts, read and delivery statuses, logs, survey
 * forms, attendance entries and their reminder state, master data versions, group and task rows,
 * and leads. The helper part builds and migrates the schema. Every data method is static and runs
 * against the database handle held by the App application object, so callers pass only a Context.
 * Most reads and inserts are scoped to the current account, using the user id stored in
 * preferences under user_info: inserts write it into loggedInUserId and queries match on it. Many
 * list queries hand their cursor to a private mapper that builds model objects and closes it, and
 * most failures are printed and turned into a default return value rather than thrown.
 */
package com.beltara.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltara.adapter.ReportUserData;
import com.beltara.application.App;
import com.beltara.models.AttendanceNotificationDataColumns;
import com.beltara.models.AttendanceTableColumns;
import com.beltara.models.GroupData;
import com.beltara.models.LeadModel;
import com.beltara.models.MessageStatus;
import com.beltara.models.PostDataColumns;
import com.beltara.models.VersionDetailsPojo;
import com.beltara.surveymodels.FormColumns;
import com.beltara.utils.DateUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PostDataBase extends SQLiteOpenHelper {

	/**
	 * Row count from the most recent update made by updatePostByUuid, updateAttendanceByUniqueId,
	 * updateAttendance or updateAttendanceNotification. It is one static value shared by all
	 * callers and threads, and it is read only by the log lines that follow those updates.
	 */
	private static int updatedRowCount = 0;

	/**
	 * Builds a new helper and returns its writable handle. Opening it is what makes Android run
	 * onCreate on a missing file, or onUpgrade when the stored version is below 16. Each call
	 * creates a separate helper object.
	 */
	public static SQLiteDatabase openWritableDatabase(Context context){
		return new PostDataBase(context).getWritableDatabase();
	}

	public PostDataBase(Context context) {
		// The file name and schema version 16 decide where the data lives and which migrations
		// run. Raising the version makes the next open call onUpgrade with the old number, so any
		// table or column change must go both into onCreate and into a new onUpgrade branch.
		super(context, "post_database.db", null, 16); 				// constructor
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Fresh installs get every table in its latest shape here, and onUpgrade has to reach the
		// same columns for older files. The queries and mappers below read columns by name, and
		// getColumnIndex returns -1 for a missing column, which makes the cursor read that follows
		// throw.
		db.execSQL("CREATE TABLE post_table(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type TEXT,data TEXT,thumbnail TEXT,date TEXT,upload INT,group_id TEXT,sender_user_id TEXT,receiver_user_id TEXT,uuid TEXT,address TEXT,lat_long TEXT,sender_name TEXT,online_url TEXT,topic TEXT,group_name TEXT,created_by TEXT,version INT DEFAULT 0,download INT DEFAULT 0,no_of_pages INT DEFAULT 0,bookmark INT DEFAULT 0,file_id TEXT,epoch_time NUMBER,company_id TEXT,extra TEXT,score TEXT,loggedInUserId TEXT,other_details TEXT)");


		db.execSQL("CREATE TABLE log_table(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,date TEXT,uuid TEXT,loggedInUserId TEXT,other_details TEXT)");
		// Only post_table, log_table and msg_status_table get an autoincrement id. The other
		// tables, apart from customer_table, have no key or unique constraint, so duplicate rows
		// are kept unless a method checks first, as insertAttendance, saveAttendanceNotification
		// and saveGroupTask do.
		db.execSQL("CREATE TABLE msg_status_table(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,column_action TEXT,date TEXT,group_id TEXT,sender_user_id TEXT,company_id TEXT,client_id TEXT,deliver_time TEXT,sender_name TEXT,uuid TEXT,loggedInUserId TEXT,other_details TEXT)");
		db.execSQL("CREATE TABLE user_form_list_table(user_list_groupId TEXT,user_list_surveyId TEXT,user_list_survey_type TEXT,user_list_survey_json TEXT,user_list_surveyName TEXT,loggedInUserId TEXT,other_details TEXT,column_survey_created_by TEXT,column_survey_date TEXT,column_survey_created_id TEXT)");
		// Form rows are matched by formType and loggedInUserId when read, and by sessionId alone
		// when deleted; formType and status are stored as integers and read back with getInt.
		db.execSQL("CREATE TABLE form_table(formId TEXT,formType INTEGER,status INTEGER,sessionId TEXT,payload TEXT,loggedInUserId TEXT,other_details TEXT)");
		db.execSQL("CREATE TABLE group_sort_table(group_id TEXT,loggedInUserId TEXT,epoch_time NUMBER)");
		db.execSQL("CREATE TABLE attendance_table(loggedInUserId TEXT,company_id TEXT,team_name TEXT,column_action TEXT,lat_long TEXT,address TEXT,created_time TEXT,submitOn TEXT,online_url TEXT,sync NUMBER,type TEXT,reason TEXT,other_details TEXT,uniqueid TEXT,epoch_time NUMBER)");
		// saveAttendanceNotification keeps this table at one row per company and account, holding
		// the last check-in and check-out times as numbers.
		db.execSQL("CREATE TABLE attendance_notificaiton_table(loggedInUserId TEXT,company_id TEXT,lastCheckInTime NUMBER,lastCheckOutTime NUMBER,column_action TEXT,currentTimeMiliSec NUMBER)");

		// user_master_data_list_table

		db.execSQL("CREATE TABLE user_master_data_list_table(company_id TEXT,entityType TEXT,entityValuesCount NUMBER,entityVersion NUMBER,isDeleteRequired NUMBER,isSyncRequired NUMBER,loggedInUserId TEXT,masterDataVersion NUMBER,other_details TEXT)");

		// group_task_data_table
		db.execSQL("CREATE TABLE group_task_data_table(group_task_active_member_count TEXT,admin_count NUMBER,associated_surveys TEXT,company_id TEXT,created_by TEXT,group_attendance_mandatory NUMBER,group_location_tracking NUMBER,group_owner_name TEXT,icon TEXT,id TEXT,is_secondary_admin TEXT,is_task_sign_required NUMBER,lat_long TEXT,name TEXT,p2p_communication NUMBER,task_finish_date TEXT,task_location TEXT,task_remark TEXT,task_reminder TEXT,task_start_date TEXT,task_status TEXT,total_member_count TEXT,user_task_status TEXT,version TEXT,loggedInUserId TEXT,other_details TEXT,group_task_notification_count NUMBER,individual_user_id TEXT,individual_dp_url TEXT,individual_type TEXT,mobile_no TEXT,enable_group_gallery NUMBER,epoch_time NUMBER)");

		//LEAD DATA TABLE
		db.execSQL("CREATE TABLE lead_data_table(id TEXT,lead_name TEXT,company_id TEXT,lead_type TEXT,pin_code TEXT,city TEXT,lead_accepted_by_name TEXT,lead_expired_on NUMBER,assigned_to_reporting_manager TEXT,status TEXT,lead_crm_status TEXT,lead_latLong TEXT,sent_alert_on_no_action NUMBER,loggedInUserId TEXT,epoch_time NUMBER,warning_reason TEXT)");

		// customer_id is an INTEGER PRIMARY KEY, so it serves as the row key and a second insert
		// with the same id fails. Column names such as customer_gst_nummber must be matched
		// exactly by any code that reads them.
		db.execSQL("CREATE TABLE customer_table (customer_id INTEGER PRIMARY KEY,customer_company_id TEXT,customer_user_id TEXT,customer_name TEXT,customer_email TEXT,customer_entity_name TEXT,customer_gst_nummber TEXT,customer_entity_type TEXT,customer_country_code TEXT,customer_mobile_number TEXT,customer_address TEXT,customer_district TEXT,customer_state TEXT,customer_country TEXT,customer_pin_code TEXT,customer_lat TEXT,customer_lng TEXT,customer_photo TEXT)");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// From version 6 or below: adds the per-user loggedInUserId and other_details columns that
		// the queries below filter on.
		if(oldVersion <= 6){
			// Each schema step has its own try/catch, so an existing table or an already added
			// column makes only that step fail while the remaining steps still run. For a file
			// below version 6, the ALTERs on log_table, msg_status_table, user_form_list_table and
			// form_table in this block fail because those tables do not exist yet. The next block
			// then creates them with these columns already in place.
			try{
				db.execSQL("CREATE TABLE group_sort_table(group_id TEXT,loggedInUserId TEXT,epoch_time NUMBER)");
			}
			catch(Exception e){
				e.printStackTrace(); 
			}

			try{
				db.execSQL("ALTER TABLE post_table ADD COLUMN loggedInUserId TEXT");
			}
			catch(Exception e){
				e.printStackTrace(); 
			}
			try{
				db.execSQL("ALTER TABLE post_table ADD COLUMN other_details TEXT");
			}
			catch(Exception e){
				e.printStackTrace(); 
			}
			try{
				db.execSQL("ALTER TABLE log_table ADD COLUMN loggedInUserId TEXT");
			}
			catch(Exception e){
				e.printStackTrace(); 
			}
			try{
				db.execSQL("ALTER TABLE log_table ADD COLUMN other_details TEXT");
			}
			catch(Exception e){
				e.printStackTrace(); 
			}
			try{
				db.execSQL("ALTER TABLE msg_status_table ADD COLUMN loggedInUserId TEXT");
			}
			catch(Exception e){
				e.printStackTrace(); 
			}
			try{
				db.execSQL("ALTER TABLE msg_status_table ADD COLUMN other_details TEXT");
			}
			catch(Exception e){
				e.printStackTrace(); 
			}
			try{
				db.execSQL("ALTER TABLE user_form_list_table ADD COLUMN loggedInUserId TEXT");
			}
			catch(Exception e){
				e.printStackTrace(); 
			}
			try{
				db.execSQL("ALTER TABLE user_form_list_table ADD COLUMN other_details TEXT");
			}
			catch(Exception e){
				e.printStackTrace(); 
			}
			try{
				db.execSQL("ALTER TABLE form_table ADD COLUMN loggedInUserId TEXT");
			}
			catch(Exception e){
				e.printStackTrace(); 
			}
			try{
				db.execSQL("ALTER TABLE form_table ADD COLUMN other_details TEXT");
			}
			catch(Exception e){
				e.printStackTrace(); 
			}
		}
		// The blocks are separate ifs, not else-ifs, so an old file passes through every block
		// whose test it meets, in source order. A file at version 5 runs the block above, this one
		// and every later block.
		if(oldVersion < 6)
		{
			try{
				db.execSQL("CREATE TABLE msg_status_table(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,column_action TEXT,date TEXT,group_id TEXT,sender_user_id TEXT,company_id TEXT,client_id TEXT,deliver_time TEXT,sender_name TEXT,uuid TEXT,loggedInUserId TEXT,other_details TEXT)");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("CREATE TABLE log_table(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,date TEXT,uuid TEXT,loggedInUserId TEXT,other_details TEXT)");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("CREATE TABLE user_form_list_table(user_list_groupId TEXT,user_list_surveyId TEXT,user_list_survey_type TEXT,user_list_survey_json TEXT,user_list_surveyName TEXT,loggedInUserId TEXT,other_details TEXT,column_survey_created_by TEXT,column_survey_date TEXT,column_survey_created_id TEXT)");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("CREATE TABLE form_table(formId TEXT,formType INTEGER,status INTEGER,sessionId TEXT,payload TEXT,loggedInUserId TEXT,other_details TEXT)");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				// file_id and company_id join post_table here. The company-scoped post methods
				// (getBookmarkedPosts, getDownloadedPosts, deleteCompanyPosts) filter on
				// company_id, so a file without the column makes them fail into their catches.
				db.execSQL("ALTER TABLE post_table ADD COLUMN file_id TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("ALTER TABLE post_table ADD COLUMN company_id TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		// From 7 or below. attendance_table is created with all its current columns.
		if(oldVersion <= 7){

			try{
				db.execSQL("CREATE TABLE attendance_table(loggedInUserId TEXT,company_id TEXT,team_name TEXT,column_action TEXT,lat_long TEXT,address TEXT,created_time TEXT,submitOn TEXT,online_url TEXT,sync NUMBER,type TEXT,reason TEXT,other_details TEXT,uniqueid TEXT,epoch_time NUMBER)");
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		// From 8 or below. On a table that already has submitOn or uniqueid, the ALTER fails
		// and its catch skips it.
		if(oldVersion <= 8){


			try{
				// attendance_notificaiton_table is created both here and in the next block. On a
				// file at 8 or below both run, and the second CREATE fails on the existing table
				// and is caught. The misspelled table name has to stay, because every query below
				// uses that exact string.
				db.execSQL("CREATE TABLE attendance_notificaiton_table(loggedInUserId TEXT,company_id TEXT,lastCheckInTime NUMBER,lastCheckOutTime NUMBER,column_action TEXT,currentTimeMiliSec NUMBER)");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("ALTER TABLE attendance_table ADD COLUMN submitOn TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("ALTER TABLE attendance_table ADD COLUMN uniqueid TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}


		}
		if(oldVersion <= 9){

			try{
				db.execSQL("CREATE TABLE attendance_notificaiton_table(loggedInUserId TEXT,company_id TEXT,lastCheckInTime NUMBER,lastCheckOutTime NUMBER,column_action TEXT,currentTimeMiliSec NUMBER)");
			}
			catch(Exception e){
				e.printStackTrace();
			}

			try{
				// type and reason are really added only for files at version 9 or 8. For files at
				// 7 or below, the CREATE above already made these columns, and the ALTERs fail
				// into their catches.
				db.execSQL("ALTER TABLE attendance_table ADD COLUMN type TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("ALTER TABLE attendance_table ADD COLUMN reason TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		// From 10 or below.
		if(oldVersion <= 10){

			try{
				// These three columns are in the projection of every user form list query. A file
				// without them makes those queries fail, giving an empty list (or null from
				// getAllUserForms).
				db.execSQL("ALTER TABLE user_form_list_table ADD COLUMN column_survey_created_by TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("ALTER TABLE user_form_list_table ADD COLUMN column_survey_date TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("ALTER TABLE user_form_list_table ADD COLUMN column_survey_created_id TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion < 12){

			try{
				// A file at version 11 skips every block above and starts here.
				db.execSQL("CREATE TABLE user_master_data_list_table(company_id TEXT,entityType TEXT,entityValuesCount NUMBER,entityVersion NUMBER,isDeleteRequired NUMBER,isSyncRequired NUMBER,loggedInUserId TEXT,masterDataVersion NUMBER,other_details TEXT)");
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion < 13){

			//group_task_data_table

			try{
				// group_task_data_table is created with the individual_*, mobile_no and
				// enable_group_gallery columns already present, so for files below 13 the ALTERs
				// in the next two blocks fail and are caught. Only files at 13 or 14 gain the four
				// individual and mobile columns there, and a file at 15 gains only
				// enable_group_gallery.
				db.execSQL("CREATE TABLE group_task_data_table(group_task_active_member_count TEXT,admin_count NUMBER,associated_surveys TEXT,company_id TEXT,created_by TEXT,group_attendance_mandatory NUMBER,group_location_tracking NUMBER,group_owner_name TEXT,icon TEXT,id TEXT,is_secondary_admin TEXT,is_task_sign_required NUMBER,lat_long TEXT,name TEXT,p2p_communication NUMBER,task_finish_date TEXT,task_location TEXT,task_remark TEXT,task_reminder TEXT,task_start_date TEXT,task_status TEXT,total_member_count TEXT,user_task_status TEXT,version TEXT,loggedInUserId TEXT,other_details TEXT,group_task_notification_count NUMBER,individual_user_id TEXT,individual_dp_url TEXT,individual_type TEXT,mobile_no TEXT,enable_group_gallery NUMBER,epoch_time NUMBER)");
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion < 14){
			try{
				db.execSQL("CREATE TABLE lead_data_table(id TEXT,lead_name TEXT,company_id TEXT,lead_type TEXT,pin_code TEXT,city TEXT,lead_accepted_by_name TEXT,lead_expired_on NUMBER,assigned_to_reporting_manager TEXT,status TEXT,lead_crm_status TEXT,lead_latLong TEXT,sent_alert_on_no_action NUMBER,loggedInUserId TEXT,epoch_time NUMBER,warning_reason TEXT)");
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion < 15){

			//group_task_data_table

			try{
				db.execSQL("ALTER TABLE group_task_data_table ADD COLUMN individual_user_id TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("ALTER TABLE group_task_data_table ADD COLUMN individual_type TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("ALTER TABLE group_task_data_table ADD COLUMN individual_dp_url TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("ALTER TABLE group_task_data_table ADD COLUMN mobile_no TEXT");
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion < 16){
			try{
				// enable_group_gallery is read with getInt by getGroupTaskDetail and toGroupTasks.
				// Without the column those readers throw, and their catches leave the group data
				// blank or cut short.
				db.execSQL("ALTER TABLE group_task_data_table ADD COLUMN enable_group_gallery NUMBER");
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		// Recreate the customer table
		if(oldVersion<17) {
			// This block has no try/catch, so a failure here ends the upgrade with an exception
			// and the open call fails. The helper's version is 16, so onUpgrade only ever sees an
			// oldVersion of 15 or lower and this test always holds: every upgrade drops
			// customer_table with its rows and recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS customer_table");
			db.execSQL("CREATE TABLE customer_table (customer_id INTEGER PRIMARY KEY,customer_company_id TEXT,customer_user_id TEXT,customer_name TEXT,customer_email TEXT,customer_entity_name TEXT,customer_gst_nummber TEXT,customer_entity_type TEXT,customer_country_code TEXT,customer_mobile_number TEXT,customer_address TEXT,customer_district TEXT,customer_state TEXT,customer_country TEXT,customer_pin_code TEXT,customer_lat TEXT,customer_lng TEXT,customer_photo TEXT)");
		}
	}


	///////////////////////////////////////////////////////////////
	////////////////////////////// POST TABLE /////////////////////
	///////////////////////////////////////////////////////////////
	public static void deleteOldLogs(Context context) {

		if (context != null) {
			// The cutoff comes from DateUtil.getPastDate(1) and is compared against TEXT. A row
			// counts as old only if the stored date strings use the same format as getPastDate and
			// that format sorts in time order. Rows of every account are removed, and a null
			// context deletes nothing.
			try{
				String dateStr = DateUtil.getPastDate(1);
				((App)context.getApplicationContext()).postDatabase.delete("log_table",
						"date<?", new String[]{dateStr});

			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Adds a post for the current account unless that account already has one with the same uuid.
	 * It returns true after an insert, and also when context is null, in which case nothing is
	 * written. It returns false when the row exists or when the lookup threw and left the cursor
	 * null. The caller's ContentValues is stamped with loggedInUserId before the lookup.
	 */
	public static boolean insertPostIfAbsent(Context context, ContentValues values) {
		Cursor cursor = null;

		try{
			String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
			values.put("loggedInUserId",logged_in_user_id);
			if (context != null) {
				try{
					cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table", null,
							"uuid=? AND loggedInUserId=?",
							new String[] {values.getAsString("uuid"),logged_in_user_id},
							null, null, null);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// True from this branch means only that no duplicate was found, because the
				// insert's own result is not read. A null cursor falls to the else branch and
				// reports false without inserting.
				if (cursor != null && cursor.getCount() == 0) {
					((App)context.getApplicationContext()).postDatabase.insert("post_table", null, values);
					cursor.close();
				}
				else{
					if (cursor != null) {
						cursor.close();
					}
					return false;
				}
			}

			return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Removes the group's posts for one company under every account on the device. Returns true
	 * also when context is null, and false only if the delete throws.
	 */
	public static boolean deletePostsByGroup(Context context, String companyID, String groupId, String receiverUserId) {


		try{
			PrefsUtil.fetchPrefString(context,"user_info","user_id");
			if (context != null) {
				((App)context.getApplicationContext()).postDatabase.delete("post_table",
						"company_id=? AND group_id=?", new String[]{companyID,groupId});
			}
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Deletes the company's posts under every account. Returns false only when the delete throws.
	 */
	public static boolean deleteCompanyPosts(Context context, String companyId) {
		try{
			if (context != null) {
				((App)context.getApplicationContext()).postDatabase.delete("post_table",
						"company_id=?", new String[]{companyId});
			}
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Matches by uuid alone, so the change reaches every account's copy of the post. Returns true
	 * when context is null or the update ran, even if no row matched; the matched count goes to
	 * updatedRowCount.
	 */
	public static boolean updatePostByUuid(Context context, ContentValues values, String uuid) {

		if (context != null) {
			try{
				updatedRowCount = ((App)context.getApplicationContext()).postDatabase.update("post_table", values,
						"uuid=?" ,
						new String[] {uuid});
			}
			catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}


	/**
	 * Empties whichever table is named, for all accounts. The name goes into the statement as
	 * given, so an unknown name makes the delete throw, which is printed and ignored.
	 */
	public static void deleteTable(Context context,String table_name){
		if(context != null ){
			try{

				((App)context.getApplicationContext()).postDatabase.delete(table_name,null,null);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Stamps loggedInUserId into the caller's values and appends a row. form_table has no key, so
	 * repeated calls with the same formId or sessionId store separate rows, and
	 * deleteFormBySession later removes them together.
	 */
	public static void insertForm(Context context, ContentValues contentValues) {

		try{
			String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
			contentValues.put("loggedInUserId",logged_in_user_id);
			if (context != null) {
				((App)context.getApplicationContext()).postDatabase.
						insert("form_table", null, contentValues);
			}

		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns the upload value of the current account's post with this uuid, taking the last row
	 * if several match. The default 0 is returned on no match, null uuid, null context or failure,
	 * so a stored 0 cannot be told apart from a missing post.
	 */
	public static int getPostUploadStatus(Context context, String uuid) {
		Cursor cursor = null;
		int upload = 0;


		try{
			String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
			if (context != null && uuid != null) {
				cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table",
						new String[]{"upload"}, "uuid=? AND loggedInUserId=?",
						new String[] {uuid,logged_in_user_id}, null, null, null);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						upload = cursor.getInt(cursor.getColumnIndex("upload"));
					}
				}
				cursor.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return upload;
	}


	/**
	 * Matches by uniqueid alone, so every account's entry with that uniqueid changes. Errors are
	 * printed and nothing is reported back; the row count goes to updatedRowCount.
	 */
	public static void updateAttendanceByUniqueId(Context context, ContentValues values, String id,String uniqueid) {

		if (context != null) {
			try {
				updatedRowCount = ((App)context.getApplicationContext()).postDatabase.update("attendance_table", values,
						"uniqueid=?",
						new String[] {uniqueid});
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks one filter from the arguments, checked in this order: groupId with receiverUserId,
	 * then uuid, then upload when it is 0 or more, and otherwise every post of the current
	 * account. Pass -1 as upload to reach that last case. Returns an empty list on null context or
	 * failure.
	 */
	public static ArrayList<PostDataColumns> getFilteredPosts(Context context,
															  String uuid, String groupId, String receiverUserId, int upload) {
		try{
			String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
			if (context != null) {
				Cursor cursor;
				if (groupId != null && receiverUserId != null) {
					// A row matches when it is in the group and either was received by
					// receiverUserId under any account, or belongs to the current account and was
					// neither received by receiverUserId nor sent by the current user. With
					// receiverUserId "B" and current user "A", a post from "C" to "D" is included,
					// while one from "A" to "D" is not. Rows whose receiver_user_id is NULL never
					// pass the != test, because a comparison with NULL is not true.
					cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table", null,
							"group_id=? AND (receiver_user_id=? OR " +
									"(receiver_user_id!=? AND sender_user_id!=? AND loggedInUserId=?))",
							new String[] {groupId, receiverUserId, receiverUserId, PrefsUtil.fetchPrefString(context, "user_info", "user_id"),logged_in_user_id}, null, null, null);
				}
				else if(uuid != null){
					cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table", null,
							"uuid=? AND loggedInUserId=?",
							new String[] {uuid,logged_in_user_id}, null, null, null);
				}
				else if(upload >= 0){
					cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table", null,
							"upload=? AND loggedInUserId=?",
							new String[] {String.valueOf(upload),logged_in_user_id}, null, null, null);
				}
				else{
					cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table", null,
							"loggedInUserId=?",
							new String[] {logged_in_user_id}, null, null, null);
				}
				// toPostColumns assigns positions and date headers in cursor order. No ORDER BY is
				// given here, so the order is whatever SQLite returns.
				return toPostColumns(cursor);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
	/**
	 * Returns the conversation between senderUserId and receiverUserId. In SQL, AND binds tighter
	 * than OR, so the condition reads: (receiver is receiverUserId and sender is senderUserId) or
	 * (sender is receiverUserId and the row belongs to the current account). Only the second half
	 * is scoped to the account. An empty groupId drops the group filter. A null context or
	 * groupId, a null id argument (Android rejects null bind values by throwing), or any other
	 * failure gives null rather than an empty list.
	 */
	public static ArrayList<PostDataColumns> getChatPosts(Context context,
														  String groupId, String receiverUserId, String senderUserId) {

		if (context != null && groupId != null) {
			try{
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				Cursor cursor;
				if (!groupId.isEmpty()) {
					cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table", null,
							"group_id=? AND ((receiver_user_id=? AND "
									+"sender_user_id=?) OR sender_user_id=? AND loggedInUserId=?)",
							new String[] {groupId, receiverUserId, senderUserId, receiverUserId,logged_in_user_id}, null, null, null);
				}
				else {
					cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table", null,
							"((receiver_user_id=? AND sender_user_id=?) OR sender_user_id=? AND loggedInUserId=?)",
							new String[] {receiverUserId, senderUserId, receiverUserId,logged_in_user_id}, null, null, null);
				}
				return toPostColumns(cursor);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}


	/**
	 * Posts with bookmark 1 for one company under the current account, in no set order. Returns
	 * null on null context or failure.
	 */
	public static ArrayList<PostDataColumns> getBookmarkedPosts(Context context, String company_id) {
		if (context != null) {
			try{
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				Cursor cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table", null,
						"bookmark=? AND company_id=? AND loggedInUserId=?",
						new String[] {String.valueOf(1),company_id,logged_in_user_id}, null, null, null);
				return toPostColumns(cursor);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}
	/**
	 * Posts whose file is on the device (download 2) for the company and the logged-in user, newest
	 * first. Returns null when context is null or the query fails.
	 */
	public static ArrayList<PostDataColumns> getDownloadedPosts(Context context, String company_id) {
		if (context != null) {
			try{
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				Cursor cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table", null,
						"download=? AND company_id=? AND loggedInUserId=?",
						new String[] {String.valueOf(2),company_id,logged_in_user_id}, null, null, "epoch_time DESC");
				return toPostColumns(cursor);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Reads the download column the same way getPostUploadStatus reads upload, taking the last
	 * matching row. The default 0 covers no match, null context, null uuid and failure alike.
	 */
	public static int getPostDownloadStatus(Context context, String uuid) {
		Cursor cursor = null;
		int download = 0;
		if (context != null && uuid != null) {
			try{
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table",
						new String[]{"download"}, "uuid=? AND loggedInUserId=?",
						new String[] {uuid,logged_in_user_id}, null, null, null);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						download = cursor.getInt(cursor.getColumnIndex("download"));
					}
				}
				cursor.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return download;
	}
	/**
	 * Score text of the current account's post with this uuid. Null comes back both when no row
	 * matches and when the stored score is NULL.
	 */
	public static String getPostScore(Context context, String uuid) {
		Cursor cursor = null;
		String score = null;
		if (context != null && uuid != null) {
			try{
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table",
						new String[]{"score"}, "uuid=? AND loggedInUserId=?",
						new String[] {uuid,logged_in_user_id}, null, null, null);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						score = cursor.getString(cursor.getColumnIndex("score"));
					}
				}
				cursor.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return score;
	}
	/**
	 * Starts from "" and keeps it when no row matches or on failure. It returns null when the
	 * matching row's receiver_user_id is NULL, so callers may see either value.
	 */
	public static String getReceiverUserId(Context context, String uuid) {

		Cursor cursor = null;
		String receiver_user_id = "";
		if (context != null && uuid != null) {
			try{
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				cursor = ((App)context.getApplicationContext()).postDatabase.query("post_table",
						new String[]{"receiver_user_id"}, "uuid=? AND loggedInUserId=?",
						new String[] {uuid,logged_in_user_id}, null, null, null);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						receiver_user_id = cursor.getString(cursor.getColumnIndex("receiver_user_id"));
					}
				}
				cursor.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return receiver_user_id;
	}

	/**
	 * Deletes every post of every account and company.
	 */
	public static void clearPosts(Context context) {
		if (context != null) {
			try{
				((App)context.getApplicationContext()).postDatabase.delete("post_table", null, null);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * The cursor must be non-null and is closed here on the normal path, so callers must not reuse
	 * it. position is the zero-based index in cursor order. A row shows its date header only when
	 * its day from DateUtil.getDate differs from the row just before it. For row days Mon, Mon,
	 * Tue, Mon the flags are true, false, true, true, so a day that comes back after another day
	 * gets a second header.
	 */
	private static ArrayList<PostDataColumns> toPostColumns(Cursor cursor) {
		PostDataColumns columns = null;
		ArrayList<PostDataColumns> list = new ArrayList<>();
		if (cursor.getCount() > 0) {

			String old_date = "";
			int position = 0;
			while (cursor.moveToNext()) {
				columns = new PostDataColumns();
				columns.setId(cursor.getInt(cursor.getColumnIndex("id")));
				columns.setType(cursor.getString(cursor.getColumnIndex("type")));
				columns.setData(cursor.getString(cursor.getColumnIndex("data")));
				columns.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
				columns.setDateTime(cursor.getString(cursor.getColumnIndex("date")));
				columns.setUpload(cursor.getInt(cursor.getColumnIndex("upload")));
				columns.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
				columns.setSenderUserId(cursor.getString(cursor.getColumnIndex("sender_user_id")));
				columns.setReceiverUserId(cursor.getString(cursor.getColumnIndex("receiver_user_id")));
				columns.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
				columns.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				columns.setLatLong(cursor.getString(cursor.getColumnIndex("lat_long")));
				columns.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
				columns.setOnlineURL(cursor.getString(cursor.getColumnIndex("online_url")));
				columns.setTopic(cursor.getString(cursor.getColumnIndex("topic")));
				columns.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
				columns.setCreatedBy(cursor.getString(cursor.getColumnIndex("created_by")));
				columns.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
				columns.setDownload(cursor.getInt(cursor.getColumnIndex("download")));
				columns.setNoOfPages(cursor.getInt(cursor.getColumnIndex("no_of_pages")));
				columns.setBookmark(cursor.getInt(cursor.getColumnIndex("bookmark")));
				columns.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
				columns.setEpochTime(cursor.getLong(cursor.getColumnIndex("epoch_time")));
				columns.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));

				columns.setPosition(position);
				// Show the date header only on the first post of each day
				String new_date = DateUtil.getDate(columns.getDateTime());
				if (old_date.equalsIgnoreCase(new_date)) {
					columns.setDateVisibility(false);
				} else {
					columns.setDateVisibility(true);
					old_date = new_date;
				}

				list.add(columns);
				position++;
			}
		}
		cursor.close();
		return list;
	}


	/////////////////////////////////////////////////////////////
	////////////////////////////////// MESSAGE STATUS TABLE ///////////////////
	/////////////////////////////////////////////////////////////


	public static ArrayList<MessageStatus> getMessageStatuses(Context context,
															  String uuid, String company_id, String senderUserId, String action) {
		// Sender name and date of each status row with the given action (READ or DELIVERED) for one
		// post uuid, sender and company under the logged-in user. Returns an empty list on null context or failure.
		Cursor cursor;
		MessageStatus status;
		ArrayList<MessageStatus> list = new ArrayList<>();
		if (context != null) {
			try{
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				cursor = ((App)context.getApplicationContext()).postDatabase.query("msg_status_table", null,
						"uuid=? AND company_id=? AND sender_user_id=? AND loggedInUserId=? AND column_action=?",
						new String[] {uuid, company_id, senderUserId,logged_in_user_id,action}, null, null, null);
				// Each matching row becomes one entry that carries only the sender name and date.
				// Several rows for the same sender and action all appear.
				while (cursor.moveToNext()) {
					status = new MessageStatus();
					status.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
					status.setDateTime(cursor.getString(cursor.getColumnIndex("date")));
					list.add(status);
				}
				cursor.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return list;
	}



	/////////////////////////////////////////////////////////////
	//////////////////////////// USER LIST TABLE ///////////////
	/////////////////////////////////////////////////////////////

	public static ArrayList<ReportUserData> getUserFormListByGroupId(Context context, String user_list_groupId) {
		// Survey rows are loaded into ReportUserData by position, not by meaning: group id goes to
		// name, survey id to email, survey name to mobile, survey JSON to remark, other_details to
		// id, creator to designation, survey date to department and creator id to location.
		// Readers of these lists must use those getters. Returns an empty list on null context or
		// failure.
		Cursor cursor;
		ReportUserData model;
		ArrayList<ReportUserData> list = new ArrayList<>();
		if (context != null) {
			try{
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				cursor = ((App)context.getApplicationContext()).postDatabase.query("user_form_list_table",
						new String[]{"user_list_groupId",
								"user_list_surveyId","user_list_surveyName","user_list_survey_json","other_details","column_survey_created_by"
								,"column_survey_date","column_survey_created_id"},
						"user_list_groupId=? AND loggedInUserId=?",
						new String[] {user_list_groupId,logged_in_user_id}, null, null, null);
				while (cursor.moveToNext()) {
					model = new ReportUserData();
					model.setName(cursor.getString(cursor.getColumnIndex("user_list_groupId")));
					model.setEmail(cursor.getString(cursor.getColumnIndex("user_list_surveyId")));
					model.setMobile(cursor.getString(cursor.getColumnIndex("user_list_surveyName")));
					model.setRemark(cursor.getString(cursor.getColumnIndex("user_list_survey_json")));
					model.setId(cursor.getString(cursor.getColumnIndex("other_details")));
					model.setDesignation(cursor.getString(cursor.getColumnIndex("column_survey_created_by")));
					model.setDepartment(cursor.getString(cursor.getColumnIndex("column_survey_date")));
					model.setLocation(cursor.getString(cursor.getColumnIndex("column_survey_created_id")));
					list.add(model);
				}
				cursor.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Uses the same field mapping as getUserFormListByGroupId, filtered by survey id for the
	 * current account. A null surveyId makes the query throw, which gives an empty list.
	 */
	public static ArrayList<ReportUserData> getUserFormListBySurveyId(Context context, String surveyId) {
		Cursor cursor;
		ReportUserData model;
		ArrayList<ReportUserData> list = new ArrayList<>();
		if (context != null) {
			try{
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				cursor = ((App)context.getApplicationContext()).postDatabase.query("user_form_list_table",
						new String[]{"user_list_groupId", "user_list_surveyId", "user_list_surveyName",
								"user_list_survey_json", "other_details","column_survey_created_by"
						,"column_survey_date","column_survey_created_id"},
						"user_list_surveyId=? AND loggedInUserId=?",
						new String[] {surveyId,logged_in_user_id}, null, null, null);
				while (cursor.moveToNext()) {
					model = new ReportUserData();
					model.setName(cursor.getString(cursor.getColumnIndex("user_list_groupId")));
					model.setEmail(cursor.getString(cursor.getColumnIndex("user_list_surveyId")));
					model.setMobile(cursor.getString(cursor.getColumnIndex("user_list_surveyName")));
					model.setRemark(cursor.getString(cursor.getColumnIndex("user_list_survey_json")));
					model.setId(cursor.getString(cursor.getColumnIndex("other_details")));
					model.setDesignation(cursor.getString(cursor.getColumnIndex("column_survey_created_by")));
					model.setDepartment(cursor.getString(cursor.getColumnIndex("column_survey_date")));
					model.setLocation(cursor.getString(cursor.getColumnIndex("column_survey_created_id")));
					list.add(model);
				}
				cursor.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Returns every survey row of the current account with the same field mapping. Unlike the two
	 * lookups above, a failure returns null, while a null context still returns an empty list.
	 */
	public static ArrayList<ReportUserData> getAllUserForms(Context context) {
		Cursor cursor;
		ReportUserData model;
		ArrayList<ReportUserData> list = new ArrayList<>();
		if (context != null) {
			try{
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				cursor = ((App)context.getApplicationContext()).postDatabase.query("user_form_list_table",
						new String[]{"user_list_groupId", "user_list_surveyId", "user_list_surveyName",
								"user_list_survey_json", "other_details","column_survey_created_by"
						,"column_survey_date","column_survey_created_id"},
						"loggedInUserId=?",
						new String[]{logged_in_user_id}, null, null, null);
				while (cursor.moveToNext()) {
					model = new ReportUserData();
					model.setName(cursor.getString(cursor.getColumnIndex("user_list_groupId")));
					model.setEmail(cursor.getString(cursor.getColumnIndex("user_list_surveyId")));
					model.setMobile(cursor.getString(cursor.getColumnIndex("user_list_surveyName")));
					model.setRemark(cursor.getString(cursor.getColumnIndex("user_list_survey_json")));
					model.setId(cursor.getString(cursor.getColumnIndex("other_details")));
					model.setDesignation(cursor.getString(cursor.getColumnIndex("column_survey_created_by")));
					model.setDepartment(cursor.getString(cursor.getColumnIndex("column_survey_date")));
					model.setLocation(cursor.getString(cursor.getColumnIndex("column_survey_created_id")));
					list.add(model);
				}
				cursor.close();
			}
			catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		return list;
	}

	/**
	 * Appends a row stamped with the current account and does not check for an existing survey.
	 * Saving the same survey twice stores two rows, and both come back from the list methods.
	 */
	public static void insertUserForm(Context context, ContentValues contentValues, String survey_id) {

		try{
			String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
			contentValues.put("loggedInUserId",logged_in_user_id);
			if (context != null) {
				((App)context.getApplicationContext()).postDatabase.
						insert("user_form_list_table", null, contentValues);
			}

		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Updates by survey id alone, so every account and group holding that survey is changed.
	 */
	public static void updateUserFormBySurveyId(Context context, ContentValues values, String surveyId) {
		if (context != null) {
			try{
				((App)context.getApplicationContext()).postDatabase.update("user_form_list_table", values,
						"user_list_surveyId=?",
						new String[] {String.valueOf(surveyId)});
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the survey rows of every account.
	 */
	public static void clearUserFormList(Context context) {
		if (context != null) {
			try{
				((App)context.getApplicationContext()).postDatabase.delete("user_form_list_table", null, null);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	/////////////////////////////////////////////////////////////
	//////////////////////////// FORM TABLE ///////////////
	/////////////////////////////////////////////////////////////

	public static ArrayList<FormColumns> getFormsByType(Context context, int formType) {
		// Forms of one type for the current account, each carrying payload, id, type, status and
		// session id; other_details is not read. Returns an empty list on null context or failure.
		Cursor cursor;
		FormColumns model;
		ArrayList<FormColumns> list = new ArrayList<>();
		if (context != null) {
			try{
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				cursor = ((App)context.getApplicationContext()).postDatabase.query("form_table",
						new String[]{"payload", "formType", "formId", "status", "sessionId"},
						"formType=? AND loggedInUserId=?",
						new String[]{String.valueOf(formType),logged_in_user_id}, null, null, null);
				while (cursor.moveToNext()) {
					model = new FormColumns();
					model.setPayload(cursor.getString(cursor.getColumnIndex("payload")));
					model.setFormId(cursor.getString(cursor.getColumnIndex("formId")));
					model.setType(cursor.getInt(cursor.getColumnIndex("formType")));
					model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					model.setSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));
					list.add(model);
				}
				cursor.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Deletes every form_table row with this sessionId, under any account. markSessionSynced goes
	 * through this method.
	 */
	public static void deleteFormBySession(Context context, String session_user_id, String sessionId) {
		if (context != null) {
			try{
				((App)context.getApplicationContext()).postDatabase.delete("form_table",
						"sessionId=?" , new String[]{sessionId});
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public static void insertLog(Context context, ContentValues contentValues) {
		if (context != null) {
			try{
				// Log rows are stamped with the current account. hasLog checks per account, while
				// deleteOldLogs removes old rows of all accounts by date.
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				contentValues.put("loggedInUserId",logged_in_user_id);
				((App)context.getApplicationContext()).postDatabase.insert("log_table", null, contentValues);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	public static boolean hasLog(Context context, String uuid) {
		Cursor cursor = null;
		if (context != null) {
			try{
				// True when the current account has at least one log row for this uuid. False on
				// no row, null context or failure.
				String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
				cursor = ((App)context.getApplicationContext()).postDatabase.query("log_table", null,
						"uuid=? AND loggedInUserId=?",
						new String[] {uuid, logged_in_user_id}, null, null, null);
				if (cursor.getCount() > 0) {
					cursor.close();
					return true;
				}
				cursor.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}


	///////////////////////////////////////////////////////////////
	/////////////////////////// Atendance TABLE //////////////////////////
	///////////////////////////////////////////////////////////////

	public static boolean insertAttendance(Context context, ContentValues contentValues) {

		// Adds an attendance entry unless the current account already has one with the same
		// company_id, column_action and created_time, so those three values act as the entry's
		// identity. A duplicate is skipped silently and true is still returned. True also comes
		// back for a null context; false only if something outside the lookup throws.
		try{
			String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
			contentValues.put("loggedInUserId",logged_in_user_id);
			if (context != null) {
				Cursor cursor = null;
				try{
					cursor = ((App)context.getApplicationContext()).postDatabase.query("attendance_table", null,
							"company_id=? AND loggedInUserId=? AND column_action=? AND created_time=?",
							new String[] {contentValues.getAsString("company_id"), logged_in_user_id,
									contentValues.getAsString("column_action"), contentValues.getAsString("created_time")},
							null, null, null);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// A null cursor here means the lookup threw, for example on a missing company_id,
				// action or created_time in values. Neither branch runs, so nothing is stored and
				// the method still returns true.
				if (cursor != null && cursor.getCount() == 0) {
					((App)context.getApplicationContext()).postDatabase.
							insert("attendance_table", null, contentValues);
					cursor.close();
				}
				else if (cursor != null) {
					cursor.close();
				}
			}
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public static void updateAttendance(Context context, ContentValues values, String loggedInUserId) {

		try {

			if (context != null) {
				// Finds the entry by the three identity fields taken from values itself, plus the
				// given loggedInUserId. Values must therefore repeat company_id, column_action and
				// created_time unchanged; altering one of them would point the update at a
				// different entry or at none.
				updatedRowCount = ((App)context.getApplicationContext()).postDatabase.update("attendance_table", values,
						"company_id=? AND loggedInUserId=? AND "+
								"column_action=? AND created_time=?",
						new String[] {values.getAsString("company_id"), loggedInUserId,values.getAsString("column_action")
								,values.getAsString("created_time") });
				Util.printLog("POstDatabase 1152"," update "+values+" , row: "+updatedRowCount);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by uniqueid alone, under every account.
	 */
	public static void deleteAttendanceByUniqueId(Context context, String uniqueid) {
		if (context != null) {
			try{
				((App)context.getApplicationContext()).postDatabase.delete("attendance_table",
						"uniqueid=?", new String[]{uniqueid});
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * With both ids set, the query is scoped to company and account; otherwise it is scoped only
	 * to the account, so a null company id returns entries of all companies. A null loggedInUserId
	 * becomes a null bind value, which Android rejects by throwing, and the method then returns an
	 * empty list, as it does for a null context.
	 */
	public static ArrayList<AttendanceTableColumns> getAttendanceList(Context context,String comapnyId, String loggedInUserId) {
		Cursor cursor;
		try{
			if(context!=null){
				if (loggedInUserId != null && comapnyId!=null) {
					cursor = ((App)context.getApplicationContext()).postDatabase.query("attendance_table",
							null,
							"company_id=? AND loggedInUserId=?",
							new String[]{comapnyId,loggedInUserId}, null, null, null);
				}else {
					cursor = ((App)context.getApplicationContext()).postDatabase.query("attendance_table",
							null, "loggedInUserId=?", new String[]{loggedInUserId},
							null, null, null);
				}
				return toAttendanceColumns(cursor);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	/**
	 * Follows the same branch rules as getAttendanceList and adds created_time to the match. A
	 * null createdTime likewise throws inside and gives an empty list.
	 */
	public static ArrayList<AttendanceTableColumns> getAttendanceByCreatedTime(Context context,String comapnyId, String loggedInUserId, String createdTime) {
		Cursor cursor;
		try{
			if(context!=null){
				if (loggedInUserId != null && comapnyId!=null) {
					cursor = ((App)context.getApplicationContext()).postDatabase.query("attendance_table",
							null,
							"company_id=? AND loggedInUserId=? AND "
									+"created_time=?",
							new String[]{comapnyId,loggedInUserId,createdTime}, null, null, null);
				}else {
					cursor = ((App)context.getApplicationContext()).postDatabase.query("attendance_table",
							null, "loggedInUserId=? AND created_time=?",
							new String[]{loggedInUserId,createdTime},
							null, null, null);
				}
				return toAttendanceColumns(cursor);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return new ArrayList<>();
	}



	/**
	 * Reads every attendance column into one model per row, then closes the cursor. The cursor
	 * must contain all these columns, which the select-all queries above provide.
	 */
	private static ArrayList<AttendanceTableColumns> toAttendanceColumns(Cursor cursor){
		ArrayList<AttendanceTableColumns> list = new ArrayList<AttendanceTableColumns>();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				AttendanceTableColumns model = new AttendanceTableColumns();
				model.setEpochTime(cursor.getLong(cursor.getColumnIndex("epoch_time")));
				model.setLoggedInUserId(cursor.getString(cursor.getColumnIndex("loggedInUserId")));
				model.setOtherDetails(cursor.getString(cursor.getColumnIndex("other_details")));
				model.setCreatedTime(cursor.getString(cursor.getColumnIndex("created_time")));
				model.setSubmitOn(cursor.getString(cursor.getColumnIndex("submitOn")));
				model.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
				model.setTeamName(cursor.getString(cursor.getColumnIndex("team_name")));
				model.setAction(cursor.getString(cursor.getColumnIndex("column_action")));
				model.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
				model.setLatLong(cursor.getString(cursor.getColumnIndex("lat_long")));
				model.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				model.setOnlineURL(cursor.getString(cursor.getColumnIndex("online_url")));
				model.setUniqueid(cursor.getString(cursor.getColumnIndex("uniqueid")));
				model.setType(cursor.getString(cursor.getColumnIndex("type")));
				model.setReason(cursor.getString(cursor.getColumnIndex("reason")));

				list.add(model);
			}
		}
		cursor.close();
		return list;

	}

	/**
	 * Removes attendance entries of every account and company.
	 */
	public static void clearAttendance(Context context) {
		if (context != null) {
			try{
				((App)context.getApplicationContext()).postDatabase.delete("attendance_table", null, null);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	///////////////////////////////////////////////////////////////
	/////////////////////////// Atendance Notification table //////////////////////////
	///////////////////////////////////////////////////////////////

	public static boolean saveAttendanceNotification(Context context, ContentValues contentValues, String companyId) {

		// Keeps one reminder row per company and account: it inserts when none matches and
		// otherwise updates. The lookup uses company_id from values while the update uses the
		// companyId argument, so both must name the same company or the update misses. If the
		// lookup throws, the cursor is null and the else branch updates instead. Returns true for
		// a null context as well.
		try{
			String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
			contentValues.put("loggedInUserId",logged_in_user_id);
			if (context != null) {
				Cursor cursor = null;
				try{
					cursor = ((App)context.getApplicationContext()).postDatabase.query("attendance_notificaiton_table", null,
							"company_id=? AND loggedInUserId=?",
							new String[] {contentValues.getAsString("company_id"),logged_in_user_id},
							null, null, null);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				if (cursor != null && cursor.getCount() == 0) {
					((App)context.getApplicationContext()).postDatabase.
							insert("attendance_notificaiton_table", null, contentValues);
					cursor.close();

				}
				else{
					if (cursor != null) {
						cursor.close();
					}
					updateAttendanceNotification(context,contentValues,companyId);
				}
			}
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public static boolean updateAttendanceNotification(Context context, ContentValues values, String companyId) {
		// Updates the current account's row for companyId. Returns false only when the update
		// throws, and true when no row matched or context is null.
		String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
		try {

			if (context != null) {
				updatedRowCount = ((App)context.getApplicationContext()).postDatabase.update("attendance_notificaiton_table", values,
						"company_id=? AND loggedInUserId=?",
						new String[] {companyId,logged_in_user_id});
				Util.printLog("POstDatabase 1329"," update "+values+" , row: "+updatedRowCount);
			}
		}
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static ArrayList<AttendanceNotificationDataColumns> getAttendanceNotifications(Context context,String comapnyId, String loggedInUserId) {
		// Follows the same branch rules as getAttendanceList: a null company id widens the query
		// to all companies, and a null loggedInUserId throws inside and yields an empty list.
		Cursor cursor;
		try{
			if(context!=null){
				if (loggedInUserId != null && comapnyId!=null) {
					cursor = ((App)context.getApplicationContext()).postDatabase.query("attendance_notificaiton_table",
							null,
							"company_id=? AND loggedInUserId=?",
							new String[]{comapnyId,loggedInUserId}, null, null, null);
				}else {
					cursor = ((App)context.getApplicationContext()).postDatabase.query("attendance_notificaiton_table",
							null, "loggedInUserId=?", new String[]{loggedInUserId},
							null, null, null);
				}
				return toAttendanceNotificationColumns(cursor);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return new ArrayList<>();
	}



	/**
	 * Maps each row's check-in, check-out and current time as longs, plus action, company and
	 * account, then closes the cursor.
	 */
	private static ArrayList<AttendanceNotificationDataColumns> toAttendanceNotificationColumns(Cursor cursor){
		ArrayList<AttendanceNotificationDataColumns> list = new ArrayList<AttendanceNotificationDataColumns>();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				AttendanceNotificationDataColumns model = new AttendanceNotificationDataColumns();
				model.setCurrentTimeMiliSec(cursor.getLong(cursor.getColumnIndex("currentTimeMiliSec")));
				model.setLoggedInUserId(cursor.getString(cursor.getColumnIndex("loggedInUserId")));
				model.setAction(cursor.getString(cursor.getColumnIndex("column_action")));
				model.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
				model.setLastCheckInTime(cursor.getLong(cursor.getColumnIndex("lastCheckInTime")));
				model.setLastCheckOutTime(cursor.getLong(cursor.getColumnIndex("lastCheckOutTime")));
				list.add(model);
			}
		}
		cursor.close();
		return list;

	}

	/**
	 * Removes reminder rows of every account.
	 */
	public static void clearAttendanceNotifications(Context context) {
		if (context != null) {
			try{
				((App)context.getApplicationContext()).postDatabase.delete("attendance_notificaiton_table", null, null);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/////////////////////////////////////////////////////
	//////////////////////USER MASTER DATA LIST TABLE///////////////////
	///////////////////////////////////////////////////////////////////
	public static void insertMasterData(Context context, ContentValues contentValues) {

		// Appends one row per call without looking for an existing row of the same entity type.
		// Refreshing a type without first calling deleteMasterDataByEntityType leaves two rows,
		// and getMasterDataVersionList returns both. A null context fails inside the try and is
		// printed.
		try{
			String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
			contentValues.put("loggedInUserId",logged_in_user_id);

			((App)context.getApplicationContext()).postDatabase.
					insert("user_master_data_list_table", null, contentValues);

		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Version rows for the given account and company, as a list that is empty when none exist.
	 * Returns null on failure, including a null context.
	 */
	public static ArrayList<VersionDetailsPojo> getMasterDataVersionList(Context context,String loggedInUserId,String companyId) {
		Cursor cursor;
		try{
			cursor = ((App)context.getApplicationContext()).postDatabase.query("user_master_data_list_table",
					null,
					"company_id=? AND loggedInUserId=?",
					new String[]{companyId,loggedInUserId}, null, null, null);

			return toMasterDataVersions(cursor);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * isDeleteRequired and isSyncRequired are read as ints and handed to the model unchanged.
	 */
	private static ArrayList<VersionDetailsPojo> toMasterDataVersions(Cursor cursor){
		ArrayList<VersionDetailsPojo> list = new ArrayList<VersionDetailsPojo>();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				VersionDetailsPojo model = new VersionDetailsPojo();
				model.setLoggedInUserID(cursor.getString(cursor.getColumnIndex("loggedInUserId")));
				model.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
				model.setDeleteRequired(cursor.getInt(cursor.getColumnIndex("isDeleteRequired")));
				model.setSyncRequired(cursor.getInt(cursor.getColumnIndex("isSyncRequired")));
				model.setEntityValuesCount(cursor.getInt(cursor.getColumnIndex("entityValuesCount")));
				model.setEntityVersion(cursor.getInt(cursor.getColumnIndex("entityVersion")));
				model.setEntityType(cursor.getString(cursor.getColumnIndex("entityType")));
				model.setMasterDataVersion(cursor.getInt(cursor.getColumnIndex("masterDataVersion")));
				list.add(model);
			}
		}
		cursor.close();
		return list;

	}

	public static void clearMasterData(Context context) {
		if (context != null) {
			try{
				((App)context.getApplicationContext()).postDatabase.delete("user_master_data_list_table", null, null);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public static ArrayList<VersionDetailsPojo> getVersionDetails(Context context, String loggedInUserId, String companyId) {
		// Gives the same result as getMasterDataVersionList, with the arguments in the same order.
		return getMasterDataVersionList(context, loggedInUserId, companyId);
	}

	public static void deleteEntityData(Context context, String entityType) {
		// Removes every row of this entity type, like deleteMasterDataByEntityType.
		deleteMasterDataByEntityType(context, entityType);
	}

	public static ArrayList<FormColumns> getFormList(Context context, int formType) {
		// Returns the same list as getFormsByType.
		return getFormsByType(context, formType);
	}

	/**
	 * A session the server confirmed leaves the queue.
	 */
	public static void markSessionSynced(Context context, String tableName, String sessionId) {
		deleteFormBySession(context, tableName, sessionId);
	}

	/**
	 * Removes all rows of this entity type for every company and account.
	 */
	public static void deleteMasterDataByEntityType(Context context, String entityType) {
		if (context != null) {
			try{
				((App)context.getApplicationContext()).postDatabase.delete("user_master_data_list_table", "entityType=?",
						new String[]{entityType});

			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	/////////////////////GroupTaskData /////
	public static void saveGroupTask(Context context, ContentValues contentValues) {
		// Inserts or updates a group, keyed by company_id and id from values plus the current
		// account. On update, epoch_time and group_task_notification_count are first removed from
		// the caller's values, so the stored sort time and count survive a refresh. On insert they
		// are kept and loggedInUserId is added. If isGroupTaskExists returns null after a failure,
		// unboxing it in the test throws and the catch leaves the row unsaved.
		String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
		try{
			if(isGroupTaskExists(context,contentValues.getAsString("company_id"),contentValues.getAsString("id"),logged_in_user_id)){
				contentValues.remove("epoch_time");
				contentValues.remove("group_task_notification_count");
				// The update matches company and id without the account, so copies of this group
				// under other accounts change too.
				updateGroupTask(context,contentValues,contentValues.getAsString("id"),contentValues.getAsString("company_id"));
				Util.printLog("PostDatabase","insertGroupTaskData - update");
			}else{
				contentValues.put("loggedInUserId",logged_in_user_id);
				((App)context.getApplicationContext()).postDatabase.
						insert("group_task_data_table", null, contentValues);
				Util.printLog("PostDatabase","insertGroupTaskData - insert");
			}

		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns true unless the update throws, including when context is null or nothing matched.
	 */
	public static boolean updateGroupTask(Context context, ContentValues values, String group_id, String company_id) {

		try{

			if (context != null) {
				((App)context.getApplicationContext()).postDatabase.update("group_task_data_table", values,
						"company_id=? AND id=?" ,
						new String[] {company_id,String.valueOf(group_id)});
			}
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses the same match as updateGroupTask but reports nothing. epoch_time and the notification
	 * count in values are written as given, since only saveGroupTask strips them.
	 */
	public static void updateGroupTaskValues(Context context, ContentValues values, String group_id, String company_id) {

		try{

			if (context != null) {
				((App)context.getApplicationContext()).postDatabase.update("group_task_data_table", values,
						"company_id=? AND id=?" ,
						new String[] {company_id,String.valueOf(group_id)});
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns a Boolean rather than a boolean so that a failure can come back as null. Callers
	 * that unbox the result throw on that null.
	 */
	public static Boolean isGroupTaskExists(Context context, String company_id, String group_id, String loggedInUserId) {
		Cursor cursor;
		try{
			cursor = ((App)context.getApplicationContext()).postDatabase.query("group_task_data_table",
					null,
					"company_id=? AND id=? AND loggedInUserId=?",
					new String[]{company_id,group_id,loggedInUserId}, null, null, null);

			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the count from the last matching row, or 0 when none matches. Returns null on
	 * failure.
	 */
	public static Integer getGroupTaskNotificationCount(Context context, String group_id, String company_id) {
		String logged_in_user_id = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
		try{
			Cursor cursor = ((App)context.getApplicationContext()).postDatabase.query("group_task_data_table",
					new String[]{"group_task_notification_count"},
					"company_id=? AND id=? AND loggedInUserId=?",
					new String[]{company_id,group_id,logged_in_user_id}, null, null, null);

			return toNotificationCount(cursor);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Always returns a GroupData. It is blank when no row matches, filled from the last row when
	 * several do, and partly filled when a read fails midway, because the catch returns the same
	 * model. Stored flags of 1 become true and any other value false, while is_secondary_admin is
	 * compared with the text "true".
	 */
	public static GroupData getGroupTaskDetail(Context context, String company_id, String group_id, String loggedInUserId) {
		Cursor cursor;
		GroupData model = new GroupData();
		try{

			cursor = ((App)context.getApplicationContext()).postDatabase.query("group_task_data_table",
					null,
					"company_id=? AND id=? AND loggedInUserId=?",
					new String[]{company_id,group_id,loggedInUserId}, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					model.setActiveMemberCount(cursor.getString(cursor.getColumnIndex("group_task_active_member_count")));
					model.setAdminCount(cursor.getInt(cursor.getColumnIndex("admin_count")));
					model.setAssociatedSurveys(cursor.getString(cursor.getColumnIndex("associated_surveys")));
					model.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
					model.setCreatedBy(cursor.getString(cursor.getColumnIndex("created_by")));
					if(cursor.getInt(cursor.getColumnIndex("group_attendance_mandatory"))==1){
						model.setGroupAttendanceMandatory(true);
					}else{
						model.setGroupAttendanceMandatory(false);
					}

					if(cursor.getInt(cursor.getColumnIndex("enable_group_gallery"))==1){
						model.setGalleryChatEnable(true);
					}else{
						model.setGalleryChatEnable(false);
					}

					if(cursor.getInt(cursor.getColumnIndex("group_location_tracking"))==1){
						model.setGroupLocationTracking(true);
					}else{
						model.setGroupLocationTracking(false);
					}
					model.setGroupOwnerName(cursor.getString(cursor.getColumnIndex("group_owner_name")));
					model.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
					model.setId(cursor.getString(cursor.getColumnIndex("id")));
					if(cursor.getString(cursor.getColumnIndex("is_secondary_admin")).equals("true")){
						model.setSecondaryAdmin(true);
					}else{
						model.setSecondaryAdmin(false);
					}
					model.setLatLong(cursor.getString(cursor.getColumnIndex("lat_long")));
					model.setName(cursor.getString(cursor.getColumnIndex("name")));
					model.setNotificationCount(cursor.getInt(cursor.getColumnIndex("group_task_notification_count")));
					if(cursor.getInt(cursor.getColumnIndex("p2p_communication"))==1){
						model.setP2PCommunication(true);
					}else{
						model.setP2PCommunication(false);
					}
					// An id ending in "_task_" marks a task. Only tasks get the task_* fields and
					// the int status codes below.
					boolean isTask = (model.getId()).endsWith("_task_");
					model.setTask(isTask);
					String loggedInId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
					model.setAdmin(loggedInId.equals(model.getCreatedBy()));

					// Stored as "type~postedBy"
					String value = PrefsUtil.fetchPrefString(context, "group_last_post", model.getId());

					if (value != null) {
						String[] str = value.split("~");
						// Only a value with exactly one "~" fills type and postedBy, so "image~42"
						// gives "image" and "42". A value with no separator or with two leaves
						// both unset, and only a missing preference sets them to "".
						if (str.length == 2) {
							model.setType(str[0]);
							model.setPostedBy(str[1]);
						}
					} else {
						model.setType("");
						model.setPostedBy("");
					}

					// This count comes from the notification_count preferences keyed by group id
					// and is separate from the column value passed to setNotificationCount above.
					int notificationCount = PrefsUtil.fetchPrefInt(context,"notification_count",model.getId());
					Util.printLog("PostDatabase","NotificationCount: "+notificationCount+" ,name: "+model.getName());
					model.setCount(notificationCount);
					if(isTask){
						model.setTaskStatus(cursor.getString(cursor.getColumnIndex("task_status")));
						model.setIntTaskStatus(getTaskStatusCode(model.getTaskStatus()));
						model.setUserTaskStatus(cursor.getString(cursor.getColumnIndex("user_task_status")));
						model.setIntUserTaskStatus(getTaskStatusCode(model.getUserTaskStatus()));
						model.setTaskStartDate(cursor.getString(cursor.getColumnIndex("task_start_date")));
						model.setTaskFinishDate(cursor.getString(cursor.getColumnIndex("task_finish_date")));
						model.setTaskRemark(cursor.getString(cursor.getColumnIndex("task_remark")));
						model.setTaskLocation(cursor.getString(cursor.getColumnIndex("task_location")));
						model.setTaskReminder(cursor.getString(cursor.getColumnIndex("task_reminder")));
						if(cursor.getInt(cursor.getColumnIndex("is_task_sign_required"))==1){
							model.setTaskSignRequired(true);
						}else{
							model.setTaskSignRequired(false);
						}
					}
					model.setTotalMemberCount(cursor.getString(cursor.getColumnIndex("total_member_count")));
					// version is stored as TEXT and parsed here. A non-numeric or NULL value
					// throws, which ends the mapping with only the fields read so far.
					model.setVersion(Integer.parseInt(cursor.getString(cursor.getColumnIndex("version"))));
					model.setEpochTime((cursor.getLong(cursor.getColumnIndex("epoch_time"))));
					model.setViewType(cursor.getString(cursor.getColumnIndex("individual_type")));
					model.setUserId(cursor.getString(cursor.getColumnIndex("individual_user_id")));
					model.setProfileDp(cursor.getString(cursor.getColumnIndex("individual_dp_url")));
					model.setMobileNo(cursor.getString(cursor.getColumnIndex("mobile_no")));
				}
			}

			cursor.close();
			return model;

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Deletes the group for one company under every account. Returns false only if the delete
	 * throws.
	 */
	public static boolean deleteGroupTask(Context context, String company_id, String group_id) {
		Util.printLog("PostDatabase","deleteSingleGroupTaskData");
		try{
			if(context!=null){
				((App)context.getApplicationContext()).postDatabase.
						delete("group_task_data_table",
								"company_id=? AND id=?",
								new String[] {company_id,group_id});

			}

		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Removes a company's groups and tasks under every account; initDatabase uses this.
	 */
	public static boolean deleteGroupTasksByCompany(Context context, String company_id) {
		try{
			if(context!=null){
				((App)context.getApplicationContext()).postDatabase.
						delete("group_task_data_table",
								"company_id=?",
								new String[] {company_id});

			}

		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static ArrayList<GroupData> getGroupTasks(Context context,String companyId) {
		Cursor cursor;
		// Returns the current account's groups for one company, sorted by CustomComparator.
		// Returns null on failure.
		String logged_in_user_id = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
		try{
			cursor = ((App)context.getApplicationContext()).postDatabase.query(
					"group_task_data_table",
					null,
					"company_id=? AND loggedInUserId=?",
					new String[]{companyId,logged_in_user_id}, null, null, null);

			ArrayList<GroupData> list = toGroupTasks(context,cursor);
			if(list.size() > 0){
				Collections.sort(list,new CustomComparator());
			}

			return list;

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Applies the same field rules as getGroupTaskDetail, with one model per row. The try wraps
	 * the whole loop, so a row that fails to map, such as one with a non-numeric version or a NULL
	 * is_secondary_admin, ends the loop, and the list keeps only the rows before it.
	 */
	private static ArrayList<GroupData> toGroupTasks(Context context,Cursor cursor){
		ArrayList<GroupData> list = new ArrayList<GroupData>();

		try{
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					GroupData model = new GroupData();
					model.setActiveMemberCount(cursor.getString(cursor.getColumnIndex("group_task_active_member_count")));
					model.setAdminCount(cursor.getInt(cursor.getColumnIndex("admin_count")));
					model.setAssociatedSurveys(cursor.getString(cursor.getColumnIndex("associated_surveys")));
					model.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
					model.setCreatedBy(cursor.getString(cursor.getColumnIndex("created_by")));
					if(cursor.getInt(cursor.getColumnIndex("group_attendance_mandatory"))==1){
						model.setGroupAttendanceMandatory(true);
					}else{
						model.setGroupAttendanceMandatory(false);
					}

					if(cursor.getInt(cursor.getColumnIndex("enable_group_gallery"))==1){
						model.setGalleryChatEnable(true);
					}else{
						model.setGalleryChatEnable(false);
					}
					if(cursor.getInt(cursor.getColumnIndex("group_location_tracking"))==1){
						model.setGroupLocationTracking(true);
					}else{
						model.setGroupLocationTracking(false);
					}
					model.setGroupOwnerName(cursor.getString(cursor.getColumnIndex("group_owner_name")));
					model.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
					model.setId(cursor.getString(cursor.getColumnIndex("id")));
					if(cursor.getString(cursor.getColumnIndex("is_secondary_admin")).equals("true")){
						model.setSecondaryAdmin(true);
					}else{
						model.setSecondaryAdmin(false);
					}
					model.setLatLong(cursor.getString(cursor.getColumnIndex("lat_long")));
					model.setName(cursor.getString(cursor.getColumnIndex("name")));
					model.setNotificationCount(cursor.getInt(cursor.getColumnIndex("group_task_notification_count")));
					if(cursor.getInt(cursor.getColumnIndex("p2p_communication"))==1){
						model.setP2PCommunication(true);
					}else{
						model.setP2PCommunication(false);
					}
					boolean isTask = (model.getId()).endsWith("_task_");
					model.setTask(isTask);
					String loggedInId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
					model.setAdmin(loggedInId.equals(model.getCreatedBy()));

					// Stored as "type~postedBy"
					String value = PrefsUtil.fetchPrefString(context, "group_last_post", model.getId());

					if (value != null) {
						String[] str = value.split("~");
						if (str.length == 2) {
							model.setType(str[0]);
							model.setPostedBy(str[1]);
						}
					} else {
						model.setType("");
						model.setPostedBy("");
					}

					int notificationCount = PrefsUtil.fetchPrefInt(context,"notification_count",model.getId());
					Util.printLog("PostDatabase","NotificationCount: "+notificationCount+" ,name: "+model.getName());
					model.setCount(notificationCount);
					if(isTask){
						model.setTaskStatus(cursor.getString(cursor.getColumnIndex("task_status")));
						model.setIntTaskStatus(getTaskStatusCode(model.getTaskStatus()));
						model.setUserTaskStatus(cursor.getString(cursor.getColumnIndex("user_task_status")));
						model.setIntUserTaskStatus(getTaskStatusCode(model.getUserTaskStatus()));
						model.setTaskStartDate(cursor.getString(cursor.getColumnIndex("task_start_date")));
						model.setTaskFinishDate(cursor.getString(cursor.getColumnIndex("task_finish_date")));
						model.setTaskRemark(cursor.getString(cursor.getColumnIndex("task_remark")));
						model.setTaskLocation(cursor.getString(cursor.getColumnIndex("task_location")));
						model.setTaskReminder(cursor.getString(cursor.getColumnIndex("task_reminder")));
						if(cursor.getInt(cursor.getColumnIndex("is_task_sign_required"))==1){
							model.setTaskSignRequired(true);
						}else{
							model.setTaskSignRequired(false);
						}
					}
					model.setTotalMemberCount(cursor.getString(cursor.getColumnIndex("total_member_count")));
					model.setVersion(Integer.parseInt(cursor.getString(cursor.getColumnIndex("version"))));
					model.setEpochTime((cursor.getLong(cursor.getColumnIndex("epoch_time"))));
					model.setViewType(cursor.getString(cursor.getColumnIndex("individual_type")));
					model.setUserId(cursor.getString(cursor.getColumnIndex("individual_user_id")));
					model.setProfileDp(cursor.getString(cursor.getColumnIndex("individual_dp_url")));
					model.setMobileNo(cursor.getString(cursor.getColumnIndex("mobile_no")));
					list.add(model);
				}
			}
			cursor.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Returns the notification count of the last row, or 0 for an empty cursor, and closes the
	 * cursor.
	 */
	private static Integer toNotificationCount(Cursor cursor){
		int count = cursor.getCount();
		int notificationCount = 0;
		if (count > 0) {
			while (cursor.moveToNext()) {
				notificationCount = cursor.getInt(cursor.getColumnIndex("group_task_notification_count"));
			}
		}
		cursor.close();
		return notificationCount;
	}

	/**
	 * Starts a newly joined or created team with no local posts and group rows.
	 */
	public static void initDatabase(Context context, String companyId) {
		// Both deletes match by company alone, so every account's posts and group rows for this
		// company are removed.
		deleteCompanyPosts(context, companyId);
		deleteGroupTasksByCompany(context, companyId);
	}

	/**
	 * Maps task status text to an int: NOT_STARTED 0, STARTED 1, CHECKED_IN 2, CHECKED_OUT 3,
	 * TASK_SIGNED or SIGNED 5, and anything else, including null, 4. The comparisons are
	 * case-sensitive, so "started" also maps to 4.
	 */
	public static int getTaskStatusCode(String status){
		if("NOT_STARTED".equals(status)){
			return 0;
		}
		else if("STARTED".equals(status)){
			return 1;
		}
		else if("CHECKED_IN".equals(status)){
			return 2;
		}
		else if("CHECKED_OUT".equals(status)){
			return 3;
		}
		else if("TASK_SIGNED".equals(status) || "SIGNED".equals(status)){
			return 5;
		}
		else{
			return 4;
		}
	}


	// Newest first by epoch time
	public static class CustomComparator implements Comparator<GroupData> {
		@Override
		public int compare(GroupData o1, GroupData o2) {
			// Comparing o2 against o1 reverses the natural order, so epoch times 100 and 200 sort
			// as 200 then 100.
			return o2.getEpochTime().compareTo(o1.getEpochTime());
		}
	}



	/////Lead Data

	public static void insertLead(Context context, ContentValues contentValues) {

		try{
			// Appends a lead stamped with the current account, without checking for an existing
			// id. deleteLeadsByCompany is the way to clear them before a reload.
			String logged_in_user_id= PrefsUtil.fetchPrefString(context,"user_info","user_id");
			contentValues.put("loggedInUserId",logged_in_user_id);
			((App)context.getApplicationContext()).postDatabase.insert("lead_data_table", null, contentValues);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public static ArrayList<LeadModel> getLeads(Context context,String companyId) {
		Cursor cursor;
		// Returns the current account's leads for one company, in no set order. Returns null on
		// failure.
		String logged_in_user_id = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
		try{

			cursor = ((App)context.getApplicationContext()).postDatabase.query(
					"lead_data_table",
					null,
					"company_id=? AND loggedInUserId=?",
					new String[]{companyId,logged_in_user_id}, null, null, null);

			return toLeadModels(cursor);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps one LeadModel per row and closes the cursor. company_id and loggedInUserId are not
	 * copied into the model.
	 */
	private static ArrayList<LeadModel> toLeadModels(Cursor cursor){
		ArrayList<LeadModel> list = new ArrayList<LeadModel>();

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				LeadModel model = new LeadModel();
				model.setLeadId(cursor.getString(cursor.getColumnIndex("id")));
				model.setEntityName(cursor.getString(cursor.getColumnIndex("lead_name")));
				model.setLeadType(cursor.getString(cursor.getColumnIndex("lead_type")));
				model.setPinCode(cursor.getString(cursor.getColumnIndex("pin_code")));
				model.setCity(cursor.getString(cursor.getColumnIndex("city")));
				model.setLeadAcceptedByName(cursor.getString(cursor.getColumnIndex("lead_accepted_by_name")));
				model.setLeadExpiredOn(cursor.getLong(cursor.getColumnIndex("lead_expired_on")));
				model.setAssignedToReportingManager(cursor.getString(cursor.getColumnIndex("assigned_to_reporting_manager")));
				model.setLeadStatus(cursor.getString(cursor.getColumnIndex("status")));
				model.setLeadcrmStatus(cursor.getString(cursor.getColumnIndex("lead_crm_status")));
				model.setEpochTime((cursor.getLong(cursor.getColumnIndex("epoch_time"))));
				String cords = cursor.getString(cursor.getColumnIndex("lead_latLong"));
				ArrayList<Double> coordinates = new ArrayList<>();
				try {
					if( cords!=null && !cords.equals("")){
						// The stored text loses its first two characters and its last one before
						// it is split on commas. For example, "ab12.5,77.1c" becomes "12.5,77.1"
						// and yields [12.5, 77.1]. A value shorter than three characters makes
						// substring throw, which the inner catch absorbs, leaving the list empty.
						cords = cords.substring(2,cords.length()-1);
						String[] latLong = cords.split(",");
						// Coordinates are kept only when there are exactly two parts and neither
						// is the text "0"; "0.0" is not excluded. If the first number parses and
						// the second does not, the list is left holding one value.
						if(latLong.length == 2 && !"0".equals(latLong[0]) && !"0".equals(latLong[1])){
							coordinates.add(Double.parseDouble(latLong[0]));
							coordinates.add(Double.parseDouble(latLong[1]));
						}

					}

				}catch (Exception e){
					e.printStackTrace();
				}
				model.setCoordinates(coordinates);
				// A stored 1 becomes true and any other value false.
				if(cursor.getInt(cursor.getColumnIndex("sent_alert_on_no_action"))==1){
					model.setSentAlertOnNoAction(true);
				}else{
					model.setSentAlertOnNoAction(false);
				}
				model.setWarningReason(cursor.getString(cursor.getColumnIndex("warning_reason")));

				list.add(model);
			}
		}
		cursor.close();
		return list;

	}


	/**
	 * Removes every lead of this company under every account. A null context deletes nothing.
	 */
	public static void deleteLeadsByCompany(Context context, String company_id) {
		if(context!=null){
			try{
				((App)context.getApplicationContext()).postDatabase.
						delete("lead_data_table",
								"company_id=?",
								new String[] {company_id});

			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}


}
