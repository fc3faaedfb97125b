/*
 * Defines the app's local SQLite schema and builds it, as an SQLiteOpenHelper subclass whose
 * CREATE, DELETE and DROP statements are static strings built from table and column names in
 * DataBaseAdapter. The Android framework calls onCreate when the database file does not exist yet,
 * and onUpgrade when the stored version is below DATABASE_VERSION. Both end in the same state: six
 * empty tables plus a municipalities table filled with fixed rows by insertMunicipis. Because
 * onUpgrade drops every table first, any version change discards all trips, planner entries and
 * cached activities on the device.
 */
package com.midara.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Callers get connections through the inherited getReadableDatabase or getWritableDatabase, and
 * that first open is what triggers onCreate or onUpgrade. None of the CREATE strings declares a
 * PRIMARY KEY, UNIQUE or NOT NULL constraint. Every table therefore relies on SQLite's implicit
 * rowid, and nothing at the schema level stops two rows from sharing the same id value.
 */
public class DataBase extends SQLiteOpenHelper {

	/**
	 * Nombre y versión de la base de datos
	 */

	public static String ENOSIGTUR_DATABASE = "ENOSIGTUR_DATABASE.db";
	/**
	 * SQLiteOpenHelper stores this number in the database file and compares it on each open. A
	 * higher value here runs onUpgrade, which wipes and rebuilds every table, while a lower value
	 * reaches the inherited onDowngrade, which throws by default. A change to any CREATE string or
	 * to the insertMunicipis rows reaches existing installs only once this number is raised, e.g.
	 * from 40 to 41.
	 */
	private static final int DATABASE_VERSION = 40;
	private Context context;
	
	/**
	 * The column names come from DataBaseAdapter, so renaming one there changes the table built
	 * here and must match every query that reads it. Databases already on a device keep the old
	 * name until a version bump recreates them. last_update and the travel dates are declared TEXT
	 * while last_sync is INTEGER, so SQLite compares and sorts them differently.
	 */
	private static String sqlCreateTrips = 	"CREATE TABLE " + DataBaseAdapter.TABLE_TRIPS + " ("
											+ DataBaseAdapter.TRIPS_COLUMS.id + " INTEGER, "
											+ DataBaseAdapter.TRIPS_COLUMS.name + " TEXT, "
											+ DataBaseAdapter.TRIPS_COLUMS.motivation0 + " FOAT, "
											+ DataBaseAdapter.TRIPS_COLUMS.motivation1 + " FOAT, "
											+ DataBaseAdapter.TRIPS_COLUMS.motivation2 + " FOAT, "
											+ DataBaseAdapter.TRIPS_COLUMS.motivation3 + " FOAT, "
											+ DataBaseAdapter.TRIPS_COLUMS.motivation4 + " FOAT, "
											+ DataBaseAdapter.TRIPS_COLUMS.travel_group + " INTEGER, "
											+ DataBaseAdapter.TRIPS_COLUMS.with_children + " INTEGER, "
											+ DataBaseAdapter.TRIPS_COLUMS.number_adults + " INTEGER, "
											+ DataBaseAdapter.TRIPS_COLUMS.last_update + " TEXT, "
											+ DataBaseAdapter.TRIPS_COLUMS.travel_date_init + " TEXT, "
											+ DataBaseAdapter.TRIPS_COLUMS.travel_date_end + " TEXT, "
											+ DataBaseAdapter.TRIPS_COLUMS.destination + " INTEGER, "
											+ DataBaseAdapter.TRIPS_COLUMS.date_deleted + " TEXT, "
											+ DataBaseAdapter.TRIPS_COLUMS.month + " INTEGER, "
											+ DataBaseAdapter.TRIPS_COLUMS.originId + " INTEGER, "
											+ DataBaseAdapter.TRIPS_COLUMS.accommodationId + " INTEGER, "
											+ DataBaseAdapter.TRIPS_COLUMS.positionType + " INTEGER, "
											+ DataBaseAdapter.TRIPS_COLUMS.last_sync + " INTEGER)";
	
	/**
	 * Both callbacks create this table empty, and sqlDeleteElementTypes can clear it again later
	 * without touching the schema. subtypeOf is a plain INTEGER with no REFERENCES clause, so
	 * SQLite never checks that its value matches another row's id. SQLite has no boolean type, so
	 * a column such as isCalendar can carry a flag only as an integer.
	 */
	private static String sqlCreateElementTypes = 	"CREATE TABLE " + DataBaseAdapter.TABLE_ELEMENT_TYPES + " ("
													+ DataBaseAdapter.ELEMENT_TYPES_COLUMNS.id + " INTEGER, "
													+ DataBaseAdapter.ELEMENT_TYPES_COLUMNS.name + " TEXT, "
													+ DataBaseAdapter.ELEMENT_TYPES_COLUMNS.description + " TEXT, "
													+ DataBaseAdapter.ELEMENT_TYPES_COLUMNS.orderList + " INTEGER, "
													+ DataBaseAdapter.ELEMENT_TYPES_COLUMNS.isCalendar + " INTEGER, "
													+ DataBaseAdapter.ELEMENT_TYPES_COLUMNS.color + " TEXT, "
													+ DataBaseAdapter.ELEMENT_TYPES_COLUMNS.imageName + " TEXT, "
													+ DataBaseAdapter.ELEMENT_TYPES_COLUMNS.link + " TEXT, " 
													+ DataBaseAdapter.ELEMENT_TYPES_COLUMNS.subtypeOf + " INTEGER) ";
	/**
	 * 	Planner trips table
	 */
	private static String sqlCreatePlannerTrips = "CREATE TABLE " 	+ DataBaseAdapter.TABLE_PLANNER_TRIP + " ("
																	+ DataBaseAdapter.PLANNER_TRIP_COLUMS.trip_id + " INTEGER, "
																	+ DataBaseAdapter.PLANNER_TRIP_COLUMS.dayNumber+ " INTEGER, "
																	+ DataBaseAdapter.PLANNER_TRIP_COLUMS.date+ " TEXT) ";
	
	/**
	 * Each row pairs a trip_id and a day number with an order_list position and an activity_id. No
	 * key covers these columns, so inserting the same combination twice yields two rows. SQL also
	 * returns rows in no guaranteed order, so the sequence within a day comes out as intended only
	 * when reads sort by order_list.
	 */
	private static String sqlCreatePlannerActivities = "CREATE TABLE " 	+ DataBaseAdapter.TABLE_PLANNER_ACTIVITIES + " ("
			+ DataBaseAdapter.PLANNER_ACTIVITIES_COLUMNS.trip_id + " INTEGER, "
			+ DataBaseAdapter.PLANNER_ACTIVITIES_COLUMNS.number_day + " INTEGER, "
			+ DataBaseAdapter.PLANNER_ACTIVITIES_COLUMNS.order_list + " INTEGER, "
			+ DataBaseAdapter.PLANNER_ACTIVITIES_COLUMNS.activity_id + " INTEGER)";
	
	/**
	 * Keeps one JSON text per id beside the column-per-field activities table. It is created and
	 * dropped together with that table but has its own DELETE statement, so each of the two can be
	 * emptied without the other.
	 */
	private static String sqlCreateActivitiesJson = "CREATE TABLE " + DataBaseAdapter.TABLE_ACTIVITIES_JSON + " ("
			+ DataBaseAdapter.ACTIVITIES_JSON_COLUMNS.id + " INTEGER, "
			+ DataBaseAdapter.ACTIVITIES_JSON_COLUMNS.json + " TEXT)";
	
	/**
	 * Coordinates go into the integer latitudeE6 and longitudeE6 columns, while altitude is FLOAT.
	 * track, imgs, info and atts are single TEXT columns, so any list or structured content in
	 * them has to be serialized by whoever writes the row. hasTrack and visit_time are INTEGER.
	 */
	private static String sqlCreateActivities = "CREATE TABLE " + DataBaseAdapter.TABLE_ACTIVITIES + " ("
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.id + " INTEGER, "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.name + " TEXT, "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.description + " TEXT, "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.idLayer + " INTEGER, " 
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.img_src + " TEXT, "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.tags + " TEXT, " 
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.latitudeE6 + " INTEGER, "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.longitudeE6 + " INTEGER, " 
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.altitude + " FLOAT, " 
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.hasTrack + " INTEGER, "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.track + " TEXT , "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.initDate + " TEXT , "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.endDate + " TEXT , "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.visit_time + " INTEGER ,"
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.imgs + " TEXT , "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.info + " TEXT , "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.atts + " TEXT , "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.doneByCompany + " TEXT , "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.web + " TEXT , "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.email + " TEXT , "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.location + " TEXT , "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.address + " TEXT , "
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.postalCode + " TEXT , " 
			+ DataBaseAdapter.ACTIVITIES_COLUMNS.phone + " TEXT)";
	
	/**
	 * This is the only table filled at creation time. insertMunicipis relies on its column order
	 * (id, name, latitudeE6, longitudeE6) because its INSERT statements name no columns. Adding or
	 * reordering a column here without changing those statements makes every insert fail. The
	 * helper runs onCreate inside a transaction, so that failure aborts creation of the whole
	 * database.
	 */
	private static String sqlCreateMunicipis = 	"CREATE TABLE " + DataBaseAdapter.TABLE_MUNICIPIS + " ("
												+ DataBaseAdapter.MUNICIPIS_COLUMNS.id + " INTEGER, "
												+ DataBaseAdapter.MUNICIPIS_COLUMNS.name + " TEXT, "
												+ DataBaseAdapter.MUNICIPIS_COLUMNS.latitudeE6 + " INTEGER, "
												+ DataBaseAdapter.MUNICIPIS_COLUMNS.longitudeE6 + " INTEGER)";
	
	
	/**
	 * SQL Queries to empty tables when it needs
	 */
	public static String sqlDeleteActivities = "DELETE FROM " + DataBaseAdapter.TABLE_ACTIVITIES;
	/**
	 * Like sqlDeleteActivities above, this is public so other code can empty a cache table while
	 * keeping its schema. A DELETE with no WHERE clause removes every row, whereas the DROP
	 * strings below remove the table itself.
	 */
	public static String sqlDeleteActivitiesJson = "DELETE FROM " + DataBaseAdapter.TABLE_ACTIVITIES_JSON;
	/**
	 * Only three tables have such a statement. Trip, planner and municipality rows are never
	 * cleared through this class except by the full rebuild in onUpgrade.
	 */
	public static String sqlDeleteElementTypes = "DELETE FROM " + DataBaseAdapter.TABLE_ELEMENT_TYPES;
	
	/**
	 * SQL Queries to DROP the tables when it needs
	 */
	private static String sqlDropTrips = "DROP TABLE IF EXISTS " + DataBaseAdapter.TABLE_TRIPS;
	/**
	 * IF EXISTS lets onUpgrade run against a file from any earlier version, even one where some of
	 * these tables were never created, instead of throwing at the first missing table.
	 */
	private static String sqlDropPlannerTrips = "DROP TABLE IF EXISTS " + DataBaseAdapter.TABLE_PLANNER_TRIP;
	private static String sqlDropPlannerActivities = "DROP TABLE IF EXISTS " + DataBaseAdapter.TABLE_PLANNER_ACTIVITIES;
	private static String sqlDropActivities = "DROP TABLE IF EXISTS " + DataBaseAdapter.TABLE_ACTIVITIES;
	private static String sqlDropActivitiesJson = "DROP TABLE IF EXISTS " + DataBaseAdapter.TABLE_ACTIVITIES_JSON;
	/**
	 * Each of the seven CREATE strings has a matching DROP here, and onUpgrade issues all seven
	 * drops before any create.
	 */
	private static String sqlDropMunicipis = "DROP TABLE IF EXISTS " + DataBaseAdapter.TABLE_MUNICIPIS;
	private static String sqlDropElementTypes = "DROP TABLE IF EXISTS " + DataBaseAdapter.TABLE_ELEMENT_TYPES;

	/**
	 * Does not open the database; SQLiteOpenHelper defers that until the first getReadableDatabase
	 * or getWritableDatabase call.
	 */
	public DataBase(Context context) {
		// Passes the file name, a null cursor factory so default cursors are used, and
		// DATABASE_VERSION. On open, that version decides whether onCreate runs, onUpgrade runs,
		// or neither does.
		super(context, ENOSIGTUR_DATABASE, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * The framework calls this inside a transaction on the first open of a missing database file.
	 * Either every table and seed row is written, or, on any SQL error, none is and the open
	 * throws.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables carry no foreign keys, so the order among these CREATE statements does not
		// matter. The one exception is sqlCreateMunicipis, which must run before insertMunicipis
		// fills that table.
		db.execSQL(sqlCreateTrips);
		db.execSQL(sqlCreatePlannerTrips);
		db.execSQL(sqlCreatePlannerActivities);
		db.execSQL(sqlCreateActivities);
		db.execSQL(sqlCreateActivitiesJson);
		db.execSQL(sqlCreateMunicipis);
		db.execSQL(sqlCreateElementTypes);
        // Seeds the municipality rows last because they need the table created just above; every
        // other table starts empty.
        insertMunicipis(db);
	}

	/**
	 * Runs when the stored version is lower than DATABASE_VERSION, e.g. a file written at 39 and
	 * opened with 40. Both version arguments are ignored, so a jump of one version behaves exactly
	 * like a jump of ten. Every row in every table is lost, including trips entered on the device.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		// Any version change drops all tables and recreates them from scratch
		db.execSQL(sqlDropTrips);
		// All drops come before any create. The CREATE strings have no IF NOT EXISTS, so creating
		// a table that still exists would throw and roll back the whole upgrade.
		db.execSQL(sqlDropPlannerTrips);
		db.execSQL(sqlDropPlannerActivities);
		db.execSQL(sqlDropActivities);
		db.execSQL(sqlDropActivitiesJson);
		db.execSQL(sqlDropMunicipis);
		db.execSQL(sqlDropElementTypes);
		// This repeats the onCreate sequence line for line instead of calling onCreate. A new
		// table or step added to one callback must also be added to the other, or fresh and
		// upgraded installs end up with different schemas.
		db.execSQL(sqlCreateTrips);
		db.execSQL(sqlCreatePlannerTrips);
		db.execSQL(sqlCreatePlannerActivities);
		db.execSQL(sqlCreateActivities);
		db.execSQL(sqlCreateActivitiesJson);
		db.execSQL(sqlCreateMunicipis);
		db.execSQL(sqlCreateElementTypes);
        // Reinserts the full municipality list. The table was dropped just above, so ids 0 to 187
        // come back exactly once, with no duplicates.
        insertMunicipis(db);
	}

	/**
	 * Writes 188 fixed rows, ids 0 through 187, with one execSQL each. It runs within the
	 * transaction the framework opened around onCreate or onUpgrade, so a single failing row
	 * discards all of them. The ids are given explicitly, so every rebuild assigns the same id to
	 * the same name.
	 */
	private void insertMunicipis(SQLiteDatabase db) {
		// Id 0 holds the text SELECT_A_DESTINATION instead of a place name, with both coordinates
		// 0. Every row follows the positional order noted at its end: id, name, latitude,
		// longitude.
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 0, 'SELECT_A_DESTINATION' , 0 , 0)");  // id, name, lat, long
		// The coordinate pair is stored as whole numbers. Read as millionths of a degree, 41330184
		// and 1359454 give 41.330184 and 1.359454.
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 1,'Aiguamúrcia',41330184,1359454)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 2,'Albinyana',41245453,1489753)");
		// Inside an SQL string literal a single quote is written twice, so 'Albiol (L'')' stores
		// the text Albiol (L'). Every name with an apostrophe below uses the same doubling.
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 3,'Albiol (L'')',41251818,1089580)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 4,'Alcanar',40544838,481190)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 5,'Alcover',41262393,1170158)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 6,'Aldea (L'')',40741802,611903)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 7,'Aldover',40879732,499535)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 8,'Aleixar (L'')',41201506,1044666)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 9,'Alfara de Carles',40873865,399836)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 10,'Alforja',41211327,976240)");
		// Accented names are stored as the Unicode text written here. SQLite's built-in case
		// folding for LIKE and NOCASE covers only ASCII letters, so accented letters such as the
		// one in Alió are matched exactly.
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 11,'Alió',41293522,1305400)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 12,'Almoster',41197191,1112454)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 13,'Altafulla',41142741,1373146)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 14,'Ametlla de Mar (L'')',40885073,803374)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 15,'Ampolla (L'')',40813242,709586)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 16,'Amposta',40712311,579972)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 17,'Arboç (L'')',41265352,1603523)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 18,'Arbolí',41242513,949085)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 19,'Argentera (L'')',41137934,909145)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 20,'Arnes',40910982,260313)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 21,'Ascó',41183719,567179)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 22,'Banyeres del Penedès',41279669,1583376)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 23,'Barberà de la Conca',41413090,1228101)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 24,'Batea',41094118,312005)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 25,'Bellmunt del Priorat',41163081,766638)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 26,'Bellvei',41239920,1577276)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 27,'Benifallet',40974615,517091)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 28,'Benissanet',41057046,634378)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 29,'Bisbal de Falset (La)',41279272,722178)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 30,'Bisbal del Penedès (La)',41280199,1488896)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 31,'Blancafort',41437915,1159119)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 32,'Bonastre',41222140,1440313)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 33,'Borges del Camp (Les)',41172064,1020466)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 34,'Bot',41009090,382141)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 35,'Botarell',41135637,989687)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 36,'Bràfim',41268771,1341229)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 37,'Cabacés',41245281,731154)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 38,'Cabra del Camp',41394964,1275941)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 39,'Calafell',41200558,1568440)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 40,'Camarles',40771336,672512)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 41,'Cambrils',41067056,1056419)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 42,'Capafonts',41295877,1027576)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 43,'Capçanes',41101548,780364)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 44,'Caseres',41040619,251332)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 45,'Castellvell del Camp',41179993,1098704)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 46,'Catllar (El)',41134811,1305465)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 47,'Colldejou',41098930,888125)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 48,'Conesa',41520201,1292709)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 49,'Constantí',41151042,1216675)");
		// Here the doubled quote sits mid-word, and 'Corbera d''Ebre' is stored as Corbera d'Ebre.
		// A lone quote would end the literal early and make execSQL throw, which rolls back the
		// whole callback.
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 50,'Corbera d''Ebre',41077635,478050)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 51,'Cornudella de Montsant',41265061,905523)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 52,'Creixell',41168031,1440620)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 53,'Cunit',41198838,1636717)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 54,'Deltebre',40719441,708347)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 55,'Duesaigües',41144733,929146)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 56,'Espluga de Francolí (L'')',41394812,1098510)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 57,'Falset',41146334,821266)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 58,'Fatarella (La)',41161584,473399)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 59,'Febró (La)',41277118,1005036)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 60,'Figuera (La)',41215930,730089)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 61,'Figuerola del Camp',41371018,1264095)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 62,'Flix',41227442,544695)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 63,'Forès',41493365,1241250)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 64,'Freginals',40669943,520771)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 65,'Galera (La)',40681015,462629)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 66,'Gandesa',41052142,438685)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 67,'Garcia',41136651,650185)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 68,'Garidells (Els)',41207489,1247485)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 69,'Ginestar',41042094,632602)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 70,'Godall',40655438,468730)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 71,'Gratallops',41192875,775441)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 72,'Guiamets (Els)',41102005,752107)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 73,'Horta de Sant Joan',40955989,315366)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 74,'Lloar (El)',41186510,750362)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 75,'Llorac',41557092,1307496)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 76,'Llorenç del Penedès',41284201,1550656)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 77,'Marçà',41126821,800798)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 78,'Margalef',41284324,754540)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 79,'Mas de Barberans',40734759,373396)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 80,'Masdenverge',40714139,531156)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 81,'Masllorenç',41268532,1414284)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 82,'Masó (La)',41233016,1221386)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 83,'Maspujols',41182805,1046598)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 84,'Masroig (El)',41124575,734426)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 85,'Milà (El)',41249038,1205249)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 86,'Miravet',41040006,597845)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 87,'Molar (El)',41163475,706027)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 88,'Montblanc',41376855,1161469)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 89,'Montbrió del Camp',41121930,1005617)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 90,'Montferri',41265280,1366762)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 91,'Montmell (El)',41317500,1454167)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 92,'Mont-ral',41286863,1097140)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 93,'Mont-roig del Camp',41085564,961657)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 94,'Móra d''Ebre',41088589,639160)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 95,'Móra la Nova',41100936,651101)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 96,'Morell (El)',41192290,1206884)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 97,'Morera de Montsant (La)',41265955,840601)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 98,'Nou de Gaià (La)',41182290,1374478)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 99,'Nulles',41250578,1295914)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 100,'Pallaresos (Els)',41175765,1272140)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 101,'Palma d''Ebre (La)',41284246,665504)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 102,'Passanant',41531640,1197080)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 103,'Paüls',40922115,401831)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 104,'Perafort',41192003,1256016)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 105,'Perelló (El)',40875433,712403)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 106,'Piles (Les)',41504239,1342963)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 107,'Pinell de Brai (El)',41017356,515510)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 108,'Pira',41423944,1202158)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 109,'Pla de Santa Maria (El)',41362556,1293028)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 110,'Pobla de Mafumet (La)',41188020,1209718)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 111,'Pobla de Massaluca (La)',41181020,354071)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 112,'Pobla de Montornès (La)',41178778,1414618)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 113,'Poboleda',41234958,845736)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 114,'Pont d''Armentera (El)',41384068,1362614)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 115,'Pontils',41477241,1388271)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 116,'Porrera',41187914,854030)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 117,'Pradell de la Teixeta',41156930,875907)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 118,'Prades',41308760,988445)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 119,'Prat de Comte',40982982,405627)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 120,'Pratdip',41051885,871648)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 121,'Puigpelat',41277879,1297163)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 122,'Querol',41424473,1397865)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 123,'Rasquera',41002673,600538)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 124,'Renau',41224495,1311647)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 125,'Reus',41154817,1108676)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 126,'Riba (La)',41318439,1180411)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 127,'Riba-roja d''Ebre',41250575,487663)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 128,'Riera de Gaià (La)',41168255,1360070)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 129,'Riudecanyes',41130534,962529)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 130,'Riudecols',41167682,975999)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 131,'Riudoms',41138610,1055813)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 132,'Rocafort de Queralt',41477152,1282401)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 133,'Roda de Barà',41185375,1456687)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 134,'Rodonyà',41281843,1399639)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 135,'Roquetes',40821086,502110)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 136,'Rourell (El)',41222942,1217421)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 137,'Salomó',41230399,1376109)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 138,'Salou',41076675,1144498)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 139,'Sant Carles de la Ràpita',40620204,592892)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 140,'Sant Jaume dels Domenys',41299336,1559053)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 141,'Sant Jaume d''Enveja',40703991,717373)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 142,'Santa Bàrbara',40714425,492278)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 143,'Santa Coloma de Queralt',41530888,1381479)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 144,'Santa Oliva',41252516,1549376)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 145,'Sarral',41445397,1246136)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 146,'Savallà del Comtat',41543038,1300292)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 147,'Secuita (La)',41204132,1280622)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 148,'Selva del Camp (La)',41214134,1139606)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 149,'Senan',41469941,1085450)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 150,'Sénia (La)',40633388,285331)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 151,'Solivella',41455822,1178581)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 152,'Tarragona',41118662,1245330)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 153,'Tivenys',40907403,511252)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 154,'Tivissa',41039566,733126)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 155,'Torre de Fontaubella (La)',41125169,864731)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 156,'Torre de l''Espanyol (La)',41192506,627123)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 157,'Torredembarra',41144514,1397100)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 158,'Torroja del Priorat',41213168,810155)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 159,'Tortosa',40811004,520997)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 160,'Ulldecona',40597286,442755)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 161,'Ulldemolins',41322723,876887)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 162,'Vallclara',41377373,982018)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 163,'Vallfogona de Riucorb',41562793,1237322)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 164,'Vallmoll',41243606,1249287)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 165,'Valls',41287435,1251661)");
		// This name has two apostrophes, each doubled, and is stored as Vandellòs i l'Hospitalet
		// de l'Infant.
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 166,'Vandellòs i l''Hospitalet de l''Infant',41020105,832907)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 167,'Vendrell (El)',41220416,1534845)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 168,'Vespella de Gaià',41205425,1359428)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 169,'Vilabella',41248242,1331624)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 170,'Vilalba dels Arcs',41120548,408146)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 171,'Vilallonga del Camp',41208998,1207260)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 172,'Vilanova de Prades',41347835,956258)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 173,'Vilanova d''Escornalbou',41114189,936799)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 174,'Vilaplana',41228981,1032873)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 175,'Vila-rodona',41309666,1358110)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 176,'Vila-seca',41110950,1145001)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 177,'Vilaverd',41336199,1176076)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 178,'Vilella Alta (La)',41225729,780476)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 179,'Vilella Baixa (La)',41220884,762793)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 180,'Vimbodí',41400803,1048850)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 181,'Vinebre',41183750,589840)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 182,'Vinyols i els Arcs',41113383,1039708)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 183,'Xerta',40906427,490617)");
		// The last four ids, 184 to 187, come after Xerta and so break the alphabetical run of the
		// rows above. Because ids follow insertion order rather than name order, a list of
		// municipalities shown alphabetically has to be sorted by name, not by id.
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 184,'Serra d''Almos (La)',41079990,744560)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 185,'Darmós',41097594,702567)");
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 186,'Pineda (La)',41074240,1178241)");
		// This is the final row. New or changed rows reach installed apps only through a
		// DATABASE_VERSION bump, because this method is called only from onCreate and onUpgrade.
		db.execSQL("insert into " + DataBaseAdapter.TABLE_MUNICIPIS + " values ( 187,'Canonja (La)',41121134,1180859)");
	}
}
