/*
 * Creates a local SQLite database holding a fixed table of Chinese city names and reads them back
 * as CityInfo objects or as row ids. Each row carries an autoincrement id, a group number in
 * code_id and a position inside that group in city_id; the groups follow the region headings in
 * onCreate. The table is created and filled once, the first time getReadableDatabase finds no
 * database file, and nothing in this class writes to it afterwards. getCityList returns every row,
 * findCityById turns an id back into a CityInfo, and findCityByName maps a name to an id, so the
 * id is the value callers pass between these lookups.
 */
package com.elnevan.patient.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns one database file. Callers create the helper with a Context and call the query methods with
 * no setup call first, because the first read opens or builds the file. The helper is never closed
 * here, so the open database lives as long as the helper instance does; each query closes only its
 * own cursor.
 */
public class CityInitHelper extends SQLiteOpenHelper {

	/**
	 * File name under the app's database directory; a different name would make the helper build
	 * and fill a fresh table in a new file instead of reading the existing one.
	 */
	public static final String DB_NAME = "city.db";
	/**
	 * Only the CREATE TABLE statement uses this constant; every insert and query spells the table
	 * name out as CITY, so a rename has to change all of those strings together.
	 */
	private static final String CITY = "CITY";
	/**
	 * SQLiteOpenHelper stores this number in the file and compares it on every open. Raising it
	 * calls onUpgrade, which leaves the table untouched, so a device that already built the table
	 * keeps the rows from its first onCreate even if the inserts below change. Lowering it makes
	 * the default onDowngrade throw when the file is opened.
	 */
	private static final int DB_VERSION = 1;

	public CityInitHelper(Context context) {
		// The null cursor factory means queries return the platform's default cursor type; only
		// the name and version are recorded here, and no file is opened or created until the first
		// getReadableDatabase call in a query method.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Called by SQLiteOpenHelper inside a transaction when the file has no version yet, so either
	 * all rows are committed or, if any statement throws, none are and creation is tried again on
	 * the next open. The inserts run in a fixed order because that order decides each row's id:
	 * the first insert gets id 1 and each later one the next integer, giving ids 1 to 390 for the
	 * 390 rows below.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// vchar is not a SQLite type, but any declared type containing CHAR gets text affinity and
		// the 50 is not enforced, so longer names are stored whole. city_id and code_id carry no
		// uniqueness or reference constraint; only id is unique per row.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ CITY
				+ " (id INTEGER primary key autoincrement, city_id integer, city_name vchar(50),code_id integer)");
		// 直辖市
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'北京',1)");
		// The first four groups each hold a single row with city_id 1 and code_id 1 to 4, so on a
		// fresh table these rows get ids 1 to 4; the row inserted here gets id 2.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'天津',2)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'上海',3)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'重庆',4)");
		// 河北省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'石家庄',5)");
		// city_id starts again at 1 for each new code_id, so city_id alone repeats across the
		// table and only the pair of code_id and city_id, or the id, picks out one row. Worked
		// through: the row just above is the fifth insert, so it has id 5, city_id 1 and code_id
		// 5, and this one has id 6, city_id 2 and code_id 5.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'唐山',5)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'秦皇岛',5)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'邯郸',5)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'邢台',5)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'保定',5)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'张家口',5)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'承德',5)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'沧州',5)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'廊坊',5)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'衡水',5)");
		// 山西省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'太原',6)");
		// Group 6 follows the same pattern with eleven rows; counting on from the eleven rows of
		// group 5 (ids 5 to 15), its rows take ids 16 to 26 on a fresh table.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'大同',6)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'阳泉',6)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'长治',6)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'晋城',6)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'朔州',6)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'晋中',6)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'运城',6)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'忻州',6)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'临汾',6)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'吕梁',6)");
		// 台湾
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'台北',7)");
		// Group 7 holds 23 rows, and several names occur twice within it; for example the names at
		// city_id 1 and 8 are equal, as are those at 4 and 13. A lookup by name therefore meets
		// two rows for those names, while a lookup by id still finds exactly one.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'高雄',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'基隆',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'台中',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'台南',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'新竹',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'嘉义',7)");
		// Same name as city_id 1 of this group; group 7 starts at id 27 after the 26 rows before
		// it, so the earlier row is id 27 and this one is id 34.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'台北',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'宜兰',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'桃园',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'新竹',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'苗栗',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'台中',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'彰化',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(15,'南投',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(16,'云林',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(17,'嘉义',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(18,'台南',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(19,'高雄',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(20,'屏东',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(21,'澎湖',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(22,'台东',7)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(23,'花莲',7)");
		// 辽宁省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'沈阳',8)");
		// Group 8 continues straight after group 7's last id, 49, so its first row is id 50.
		// Adding or removing any row above shifts every later id on a newly built table, while a
		// table already on the device keeps its old numbering.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'大连',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'鞍山',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'抚顺',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'本溪',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'丹东',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'锦州',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'营口',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'阜新',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'辽阳',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'盘锦',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'铁岭',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'朝阳',8)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'葫芦岛',8)");
		// 吉林省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'长春',9)");
		// Group 8 has 14 rows (ids 50 to 63), so group 9 starts at id 64 and this row, city_id 2,
		// is id 65 on a fresh table.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'吉林',9)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'四平',9)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'辽源',9)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'通化',9)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'白山',9)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'松原',9)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'白城',9)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'延边',9)");
		// 黑龙江省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'哈尔滨',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'齐齐哈尔',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'鹤岗',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'双鸭山',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'鸡西',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'大庆',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'伊春',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'牡丹江',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'佳木斯',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'七台河',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'黑河',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'绥化',10)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'大兴安岭',10)");
		// 江苏省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'南京',11)");
		// Groups are not interleaved: all rows of one code_id are inserted before the next code_id
		// starts, and here city_id rises by one per row, 1 to 13 for code_id 11.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'无锡',11)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'徐州',11)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'常州',11)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'苏州',11)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'南通',11)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'连云港',11)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'淮安',11)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'盐城',11)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'扬州',11)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'镇江',11)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'泰州',11)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'宿迁',11)");
		// 浙江省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'杭州',12)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'宁波',12)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'温州',12)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'嘉兴',12)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'湖州',12)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'绍兴',12)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'金华',12)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'衢州',12)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'舟山',12)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'台州',12)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'丽水',12)");
		// 安徽省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'合肥',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'芜湖',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'蚌埠',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'淮南',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'马鞍山',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'淮北',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'铜陵',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'安庆',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'黄山',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'滁州',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'阜阳',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'宿州',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'巢湖',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'六安',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(15,'亳州',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(16,'池州',13)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(17,'宣城',13)");
		// 福建省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'福州',14)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'厦门',14)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'莆田',14)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'三明',14)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'泉州',14)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'漳州',14)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'南平',14)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'龙岩',14)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'宁德',14)");
		// 江西省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'南昌',15)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'景德镇',15)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'萍乡',15)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'九江',15)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'新余',15)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'鹰潭',15)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'赣州',15)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'吉安',15)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'宜春',15)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'抚州',15)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'上饶',15)");
		// 山东省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'济南',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'青岛',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'淄博',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'枣庄',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'东营',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'烟台',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'潍坊',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'济宁',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'泰安',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'威海',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'日照',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'莱芜',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'临沂',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'德州',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(15,'聊城',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(16,'滨州',16)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(17,'菏泽',16)");
		// 河南省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'郑州',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'开封',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'洛阳',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'平顶山',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'安阳',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'鹤壁',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'新乡',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'焦作',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'濮阳',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'许昌',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'漯河',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'三门峡',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'南阳',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'商丘',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(15,'信阳',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(16,'周口',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(17,'驻马店',17)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(18,'济源',17)");
		// 湖北省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'武汉',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'黄石',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'十堰',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'荆州',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'宜昌',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'襄樊',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'鄂州',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'荆门',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'孝感',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'黄冈',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'咸宁',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'随州',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'仙桃',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'天门',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(15,'潜江',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(16,'神农架',18)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(17,'恩施',18)");
		// 湖南省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'长沙',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'株洲',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'湘潭',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'衡阳',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'邵阳',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'岳阳',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'常德',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'张家界',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'益阳',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'郴州',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'永州',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'怀化',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'娄底',19)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'湘西',19)");
		// 广东省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'广州',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'深圳',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'珠海',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'汕头',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'韶关',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'佛山',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'江门',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'湛江',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'茂名',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'肇庆',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'惠州',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'梅州',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'汕尾',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'河源',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(15,'阳江',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(16,'清远',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(17,'东莞',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(18,'中山',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(19,'潮州',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(20,'揭阳',20)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(21,'云浮',20)");
		// 甘肃省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'兰州',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'金昌',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'白银',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'天水',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'嘉峪关',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'武威',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'张掖',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'平凉',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'酒泉',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'庆阳',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'定西',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'陇南',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'临夏',21)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'甘南',21)");
		// 四川省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'成都',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'自贡',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'攀枝花',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'泸州',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'德阳',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'绵阳',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'广元',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'遂宁',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'内江',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'乐山',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'南充',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'眉山',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'宜宾',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'广安',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(15,'达州',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(16,'雅安',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(17,'巴中',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(18,'资阳',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(19,'阿坝',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(20,'甘孜',22)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(21,'凉山',22)");
		// 贵州省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'贵阳',24)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'六盘水',24)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'遵义',24)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'安顺',24)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'铜仁',24)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'毕节',24)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'黔西南',24)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'黔东南',24)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'黔南',24)");
		// 海南省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'海口',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'三亚',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'五指山',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'琼海',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'儋州',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'文昌',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'万宁',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'东方',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'澄迈',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'定安',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'屯昌',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'临高',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'白沙',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'昌江',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(15,'乐东',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(16,'陵水',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(17,'保亭',25)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(18,'琼中',25)");
		// 云南省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'昆明',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'曲靖',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'玉溪',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'保山',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'昭通',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'丽江',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'思茅',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'临沧',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'文山',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'红河',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'西双版纳',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'楚雄',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'大理',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'德宏',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(15,'怒江',26)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(16,'迪庆',26)");
		// 青海省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'西宁',27)");
		// Groups range from 1 to 23 rows; neither the schema nor the queries depend on a group's
		// size, so the number of rows for a code_id is known only by counting them.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'海东',27)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'海北',27)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'黄南',27)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'海南',27)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'果洛',27)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'玉树',27)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'海西',27)");
		// 陕西省
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'西安',28)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'铜川',28)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'宝鸡',28)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'咸阳',28)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'渭南',28)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'延安',28)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'汉中',28)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'榆林',28)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'安康',28)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'商洛',28)");
		// 广西
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'南宁',29)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'柳州',29)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'桂林',29)");
		// city_id inside group 29 goes from 3 to 5 with no row at 4, so this group has 13 rows but
		// a highest city_id of 14; counting rows and reading the largest city_id give different
		// answers here.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'北海',29)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'防城港',29)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'钦州',29)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'贵港',29)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'玉林',29)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'百色',29)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'贺州',29)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'河池',29)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'来宾',29)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'崇左',29)");
		// 西藏
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'拉萨',30)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'那曲',30)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'昌都',30)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'山南',30)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'日喀则',30)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'阿里',30)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'林芝',30)");
		// 宁夏
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'银川',31)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'石嘴山',31)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'吴忠',31)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'固原',31)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'中卫',31)");
		// 新疆
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'乌鲁木齐',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'克拉玛依',32)");
		// The stored name ends with an extra wide space character after the visible text; SQLite
		// compares the whole string, so findCityByName finds this row only when its argument
		// carries that same trailing character.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'石河子　',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'阿拉尔',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'图木舒克',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'五家渠',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'吐鲁番',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'阿克苏',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'喀什',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'哈密',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'和田',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'阿图什',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(13,'库尔勒',32)");
		// Same trailing character as the earlier group 32 row, with the same effect on exact-name
		// lookups.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(14,'昌吉　',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(15,'阜康',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(16,'米泉',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(17,'博乐',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(18,'伊宁',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(19,'奎屯',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(20,'塔城',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(21,'乌苏',32)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(22,'阿勒泰',32)");
		// 内蒙古
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'呼和浩特',33)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(2,'包头',33)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(3,'乌海',33)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(4,'赤峰',33)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(5,'通辽',33)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(6,'鄂尔多斯',33)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(7,'呼伦贝尔',33)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(8,'巴彦淖尔',33)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(9,'乌兰察布',33)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(10,'锡林郭勒盟',33)");
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(11,'兴安盟',33)");
		// Last row of group 33; the two single-row groups that follow use code_id 34 and 35 with
		// city_id 1, ending a fresh table at id 390.
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(12,'阿拉善盟',33)");
		// 澳门
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'澳门',34)");
		// 香港
		db.execSQL("insert into CITY (city_id,city_name,code_id) values(1,'香港',35)");
	}

	/**
	 * Empty, so a version increase completes without touching the CITY table; changes to the
	 * schema or the inserted rows reach only devices that build the file from scratch through
	 * onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Builds one CityInfo per row, copying id, city_id and city_name; code_id is not read, so
	 * entries from different groups can share a city_id and only their id tells them apart. The
	 * query has no ORDER BY, so the list order is whatever order SQLite scans the table in.
	 */
	public List<CityInfo> getCityList() {
		// A new list on every call; with no rows, or a null cursor, the empty list is returned
		// rather than null.
		List<CityInfo> datas = new ArrayList<CityInfo>();
		// On a new install the first call runs onCreate here, so all 390 inserts happen on
		// whichever thread calls this method.
		SQLiteDatabase database = getReadableDatabase();
		// The SQL has no placeholders, so an empty argument array is passed.
		Cursor cursor = database.rawQuery("select * from CITY", new String[] {});
		// A new cursor sits before the first row, so each moveToNext advances one row and returns
		// false after the last, ending the loop; the count check only skips the loop when the
		// table is empty.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				CityInfo cityInfo = new CityInfo();
				// Column indexes are looked up by name for each row, so the names here must match
				// the columns declared in onCreate.
				cityInfo.setCity_id(cursor.getInt(cursor
						.getColumnIndex("city_id")));
				cityInfo.setCity_name(cursor.getString(cursor
						.getColumnIndex("city_name")));
				// The autoincrement id is the value findCityById expects, so any entry from this
				// list can be fetched again by its id.
				cityInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				datas.add(cityInfo);
			}
		}
		// Closing the cursor releases its resources; the database itself stays open under the
		// helper for later calls.
		if (cursor != null) {
			cursor.close();
		}
		return datas;
	}

	/**
	 * Always returns a new object, never null: when no row has the given id, none of the setters
	 * run and the caller receives the CityInfo exactly as its constructor left it. Example on a
	 * fresh table: findCityById(5) yields city_id 1, city_name 石家庄 and id 5.
	 */
	public CityInfo findCityById(int id) {
		CityInfo cityInfo = new CityInfo();
		SQLiteDatabase database = getReadableDatabase();
		// The int is turned into text because rawQuery only takes string arguments; the id
		// column's integer affinity converts the text before comparing, so "5" matches id 5.
		Cursor cursor = database.rawQuery("select * from CITY where id=?",
				new String[] { "" + id });
		if (cursor != null && cursor.getCount() > 0) {
			// id is the primary key, so at most one row matches and the loop body runs once or not
			// at all.
			while (cursor.moveToNext()) {
				cityInfo.setCity_id(cursor.getInt(cursor
						.getColumnIndex("city_id")));
				cityInfo.setCity_name(cursor.getString(cursor
						.getColumnIndex("city_name")));
				cityInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return cityInfo;
	}

	/**
	 * Returns the id of a row whose city_name equals name, or -1 when none does; -1 cannot clash
	 * with a real id because the autoincrement ids start at 1. Example on a fresh table: the name
	 * inserted second returns 2, while a name stored twice in group 7 matches ids 27 and 34 and
	 * returns whichever the cursor yields first.
	 */
	public int findCityByName(String name) {
		SQLiteDatabase database = getReadableDatabase();
		// Concatenating with "" makes a null name the text null, so a null argument searches for
		// that literal text and normally returns -1. The comparison is exact and case sensitive,
		// with no trimming of either side.
		Cursor cursor = database.rawQuery("select * from CITY where city_name=?",
				new String[] { "" + name });
		if (cursor != null && cursor.getCount() > 0) {
			// Only the first matching row is read, which is why a duplicated name gives back a
			// single id and not several.
			if (cursor.moveToNext()) {
				int foundId = cursor.getInt(cursor.getColumnIndex("id"));
				// The cursor is closed here because this path returns before reaching the shared
				// close below.
				cursor.close();
				return foundId;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// Reached when the cursor is null, has no rows, or cannot move to a row.
		return -1;
	}
}
