/*
 * Describes one row of the Guru table and holds the SQL that creates it along with the Religion
 * and Locality tables. FIELDS fixes the column order for queries. The Cursor constructor reads
 * values by position in that same order, and getContent turns the object back into ContentValues
 * for writing. Every column except _id is held as a String, including the INTEGER columns gref,
 * born and died.
 */
package com.v1.gurusnmasters.database;

import android.content.ContentValues;
import android.database.Cursor;

public class Guru {

  public static final String TABLE_NAME = "Guru";

  public static final String COL_ID = "_id";

  public static final String COL_GREF = "gref";

  public static final String COL_GNAME = "gname";

  public static final String COL_GENDER = "gender";

  public static final String COL_ALIVE = "alive";

  public static final String COL_BORN = "born";

  public static final String COL_DIED = "died";

  public static final String COL_GOLDSTAR = "goldstar";

  public static final String COL_RELIGION = "religion";

  public static final String COL_LOCALITY = "locality";

  public static final String COL_BIO = "bio";

  public static final String COL_PICTURE = "picture";

  public static final String COL_URL = "url";

  /**
   * Text columns are NOT NULL with '' as the default, so a row inserted without them reads back as
   * empty strings rather than null. gref, born and died have no default and may be null.
   */
  public static final String CREATE_TABLE = "CREATE TABLE Guru(_id INTEGER PRIMARY KEY AUTOINCREMENT,gref INTEGER,gname TEXT NOT NULL DEFAULT '',gender TEXT NOT NULL DEFAULT '',alive TEXT NOT NULL DEFAULT '',born INTEGER,died INTEGER,goldstar TEXT NOT NULL DEFAULT '',bio TEXT NOT NULL DEFAULT '',religion TEXT NOT NULL DEFAULT '',locality TEXT NOT NULL DEFAULT '',picture TEXT NOT NULL DEFAULT '',url TEXT NOT NULL DEFAULT '')";

  public static final String RELIGION_TABLE = "Religion";

  public static final String LOCALITIES_TABLE = "Locality";

  public static final String CREATE_RELIGION_TABLE = "CREATE TABLE Religion(_id INTEGER PRIMARY KEY AUTOINCREMENT,religion TEXT NOT NULL)";

  public static final String CREATE_LOCALITIES_TABLE = "CREATE TABLE Locality(_id INTEGER PRIMARY KEY AUTOINCREMENT,locality TEXT NOT NULL)";

  /**
   * Order matters: bio comes before religion here, unlike in the constant declarations above, and
   * the Cursor constructor's indexes 0 to 12 follow this array.
   */
  public static final String[] FIELDS = { COL_ID, COL_GREF, COL_GNAME, COL_GENDER, COL_ALIVE, COL_BORN, COL_DIED, COL_GOLDSTAR, COL_BIO, COL_RELIGION, COL_LOCALITY, COL_PICTURE, COL_URL
  };

  /**
   * -1 marks an object not read from the table. A stored row's _id comes from AUTOINCREMENT and
   * starts at 1.
   */
  public long id = -1;

  public String gref = "";

  public String gname = "";

  public String gender = "";

  public String alive = "";

  public String born = "";

  public String died = "";

  public String goldstar = "";

  public String bio = "";

  public String religion = "";

  public String locality = "";

  public String picture = "";

  public String url = "";

  public Guru() {}

  /**
   * The cursor must already sit on a row and must come from a query projecting FIELDS, because
   * reading by index fills the wrong fields under any other projection or order. For INTEGER
   * columns getString returns the number as text, so born 1900 becomes "1900". A null column gives
   * null here instead of the '' field default.
   */
  public Guru(Cursor cursor) {
    this.id = cursor.getLong(0);
    this.gref = cursor.getString(1);
    this.gname = cursor.getString(2);
    this.gender = cursor.getString(3);
    this.alive = cursor.getString(4);
    this.born = cursor.getString(5);
    this.died = cursor.getString(6);
    this.goldstar = cursor.getString(7);
    this.bio = cursor.getString(8);
    this.religion = cursor.getString(9);
    this.locality = cursor.getString(10);
    this.picture = cursor.getString(11);
    this.url = cursor.getString(12);
  }

  /**
   * _id is left out so that an insert lets AUTOINCREMENT assign it.
   */
  public ContentValues getContent() {
    ContentValues values = new ContentValues();
    values.put(COL_GREF, this.gref);
    values.put(COL_GNAME, this.gname);
    values.put(COL_GENDER, this.gender);
    values.put(COL_ALIVE, this.alive);
    // born and died are put as strings. SQLite's INTEGER affinity stores numeric text such as
    // "1900" as the integer 1900.
    values.put(COL_BORN, this.born);
    values.put(COL_DIED, this.died);
    values.put(COL_GOLDSTAR, this.goldstar);
    values.put(COL_BIO, this.bio);
    values.put(COL_RELIGION, this.religion);
    values.put(COL_LOCALITY, this.locality);
    values.put(COL_PICTURE, this.picture);
    values.put(COL_URL, this.url);

    return values;
  }
}
