/*
 * Keeps the app's local SQLite data in five tables: keys for two services, saved places, recent
 * device locations and special days with show counts. Every method that touches the data goes
 * through getWritableDatabase and one read-write lock pair owned by the instance. Readers take r
 * and may overlap, while writers take w and exclude all other holders. Dates are stored as
 * "dd.MM.yyyy HH:mm:ss" text and parsed back into Date, and a value that does not parse becomes
 * the epoch. The list getters return null, not an empty list, when the query finds no rows.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CityStore extends SQLiteOpenHelper {
    /**
     * The lock pair belongs to this instance, so two CityStore objects over the same database file
     * do not exclude each other.
     */
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock r = rwl.readLock();
    private final Lock w = rwl.writeLock();

    public CityStore(Context context) {
        // Schema version 9; a device holding an older version runs onUpgrade, which only creates
        // missing tables.
        super(context, "t-hava-durumu.db", null, 9);
    }
    /**
     * The caller must close the returned cursor. Only getDarkskyKeys calls this, and it reads
     * column 1, wun_key.
     */
    private Cursor queryDarkskyKeys(){
        r.lock();
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor=db.rawQuery("select id,wun_key,mail from darksky_keys",null);
        r.unlock();
        return cursor;
    }

    // Returns the most recently saved location that is at most threshold minutes old
    public TemperatureRecord getRecentLocation(int threshold){
        TemperatureRecord recentLocation=null;
        List<TemperatureRecord> records=null;
        r.lock();
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor=db.rawQuery("select id,yer_adi,tarih,latitude,longitude,dogruluk from son_konum order by id desc",null);
        // getCount makes the query run. An empty result still holds an open cursor, which the else
        // branch closes.
        if(cursor!=null&&cursor.getCount()>0){
            records=new ArrayList<>();
            try {
                while (cursor.moveToNext()){
                    TemperatureRecord location=new TemperatureRecord();
                    location.setId(cursor.getInt(0));
                    location.setPlaceName(cursor.getString(1));
                    String tarih=cursor.getString(2);
                    SimpleDateFormat df=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date timestamp;
                    try {
                        // A tarih that does not match the pattern gives the epoch, so its age is
                        // decades in minutes and the loop below never picks it.
                        timestamp=df.parse(tarih);
                    } catch (ParseException e) {
                        timestamp=new Date();
                        timestamp.setTime(0);
                        e.printStackTrace();
                    }
                    location.setTimestamp(timestamp);
                    location.setLatitude(cursor.getDouble(3));
                    location.setLongitude(cursor.getDouble(4));
                    records.add(location);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally {
                cursor.close();
            }
        }
        else if(cursor!=null){
            cursor.close();
        }
        if(records!=null){
            // smallestAge starts at 999, so nothing 999 minutes or older is returned even with a
            // larger threshold, and threshold 0 always gives null. Example: threshold 30 with rows
            // aged 5 and 12 minutes returns the 5-minute row. A future timestamp gives a negative
            // age and wins.
            long smallestAge=999;
            for(int i=0;i<records.size();i++){
                TemperatureRecord record=records.get(i);
                if(record!=null){
                    Date date=record.getTimestamp();
                    Date nowDate=Calendar.getInstance().getTime();
                    // Integer division drops partial minutes, so a row 119 seconds old counts as 1
                    // minute.
                    long difference=(nowDate.getTime()-date.getTime())/(1000*60);
                    if(difference<smallestAge&&difference<=threshold&&threshold!=0){
                        recentLocation=record;
                        smallestAge=difference;
                    }
                }
            }
        }
        r.unlock();
        return recentLocation;
    }
    /**
     * Returns every here_keys row in table order, or null when the table is empty; the mail column
     * is not read.
     */
    public List<HereApiKey> getHereKeys(){
        List<HereApiKey> keys=null;
        r.lock();
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor=db.rawQuery("select id, app_id, app_code from here_keys",null);
        if(cursor!=null&&cursor.getCount()>0) {
            keys=new ArrayList<>();
            try {
                while (cursor.moveToNext()){
                    HereApiKey temp=new HereApiKey();
                    temp.setId(cursor.getInt(0));
                    temp.setAppId(cursor.getString(1));
                    temp.setAppCode(cursor.getString(2));
                    keys.add(temp);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally {
                cursor.close();
            }
        }
        else if(cursor!=null){
            cursor.close();
        }
        r.unlock();
        return keys;
    }
    /**
     * keyId is stored as given. wun_key is unique, so storing a key that is already present makes
     * insert return -1 and this method return false.
     */
    public boolean insertDarkskyKey(int keyId, String darkskyKey, String mail){
        w.lock();
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("id",keyId);
        values.put("wun_key",darkskyKey);
        values.put("mail",mail);
        long id=db.insert("darksky_keys",null,values);
        w.unlock();
        return id!=-1;
    }

    /**
     * Trims son_konum to its 10 newest rows before inserting, under its own write lock, so up to
     * 11 rows remain after this insert. The id is left out, so SQLite assigns the next rowid and
     * "order by id desc" in the readers yields newest first. A null timestamp is stored as the
     * current time.
     */
    public boolean insertLocation(TemperatureRecord location){
        trimLocations();
        w.lock();
        SQLiteDatabase database=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        SimpleDateFormat dateFormat=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        values.put("yer_adi",location.getPlaceName());
        Date tarih=location.getTimestamp()!=null?location.getTimestamp():Calendar.getInstance().getTime();
        values.put("tarih",dateFormat.format(tarih));
        values.put("latitude",location.getLatitude());
        values.put("longitude",location.getLongitude());
        values.put("dogruluk",location.getAccuracy());
        long id=-1;
        try {
            id = database.insert("son_konum", null, values);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        w.unlock();
        return id!=-1;
    }
    /**
     * here_keys has no unique column, so the same key can be stored twice; its mail column is left
     * null.
     */
    public boolean insertHereKey(HereApiKey key){
        w.lock();
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("id",key.getId());
        values.put("app_id",key.getAppId());
        values.put("app_code",key.getAppCode());
        long id=-1;
        try {
            id = db.insert("here_keys", null, values);
            w.unlock();
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return id != -1;
    }
    /**
     * Stores the DayForecast fields in their onemli_gunler columns, but not the id or the show
     * count, which starts at the column's default. gun_adi is unique, so a second day with the
     * same name is not inserted.
     */
    public boolean insertImportantDay(DayForecast importantDay){
        w.lock();
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("gun_adi",importantDay.getName());
        values.put("metin",importantDay.getText());
        SimpleDateFormat df=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // getStartDate and getEndDate must not be null, because format needs a Date and is called
        // before the insert.
        values.put("bas_tarih",df.format(importantDay.getStartDate()));
        values.put("bit_tarih",df.format(importantDay.getEndDate()));
        values.put("aciklama",importantDay.getDescription());
        values.put("mesaj",importantDay.getMessage());
        values.put("mini_mesaj",importantDay.getShortMessage());
        values.put("resim_id",importantDay.getImageId());
        values.put("max_gosterim_sayi",importantDay.getMaxShowCount());
        values.put("surum_kodu",importantDay.getVersionCode());
        // Stored as 1 or 0 in an INTEGER column; getActiveImportantDays filters on 1 and
        // getImportantDaysToShow compares with 1.
        values.put("tarih_kisitlamali",importantDay.isDateRestricted()?1:0);
        values.put("tip",importantDay.getType());
        long id=-1;
        try{
            id=db.insert("onemli_gunler",null,values);
            w.unlock();
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return id!=-1;
    }
    /**
     * Deletes by the yerler primary key, so an unknown id removes no row.
     */
    public boolean deletePlace(int placeId){
        w.lock();
        SQLiteDatabase db=this.getWritableDatabase();
        long result=db.delete("yerler","id = ?",new String[]{String.valueOf(placeId)});
        w.unlock();
        return result!=-1;
    }
    /**
     * The count is read and written under w, so two calls for the same day cannot both read the
     * same count. A day with no row reads as 0 and updates nothing.
     */
    public boolean incrementShowCount(String dayName){
        SQLiteDatabase db=this.getWritableDatabase();
        w.lock();
        Cursor cursor=db.rawQuery("select gosterim_sayi from onemli_gunler where gun_adi=?",
                new String[]{dayName});
        int count=cursor.moveToFirst()?cursor.getInt(0):0;
        cursor.close();
        ContentValues values=new ContentValues();
        values.put("gosterim_sayi",count+1);
        long result=db.update("onemli_gunler",values,"gun_adi = ?",new String[]{dayName});
        w.unlock();
        return result!=-1;
    }
    /**
     * gun_adi is unique, so at most one row is removed.
     */
    public boolean deleteImportantDay(String dayName){
        w.lock();
        SQLiteDatabase db=this.getWritableDatabase();
        long result=db.delete("onemli_gunler","gun_adi = ?",new String[]{dayName});
        w.unlock();
        return result!=-1;
    }
    /**
     * Removes every row but keeps the table and its schema.
     */
    public void clearHereKeys(){
        w.lock();
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("delete from here_keys");
        w.unlock();
    }
    /**
     * Removes every row but keeps the table and its schema.
     */
    public void clearDarkskyKeys(){
        w.lock();
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("delete from darksky_keys");
        w.unlock();
    }
    /**
     * One entry per yerler row. Newest id comes first, and the result is null when the table is
     * empty.
     */
    public List<ConfigEntry> getPlaces(){
        List<ConfigEntry> entries=null;
        r.lock();
        SQLiteDatabase database=this.getWritableDatabase();
        Cursor cursor=database.rawQuery("select id,yer_adi,il_adi,ilce_adi,latitude,longitude from yerler order by id desc",null);
        if(cursor!=null&&cursor.getCount()>0){
            entries=new ArrayList<>();
            try {
                while (cursor.moveToNext()){
                    ConfigEntry entry=new ConfigEntry();
                    entry.setId(cursor.getInt(0));
                    entry.setPlaceName(cursor.getString(1));
                    entry.setProvinceName(cursor.getString(2));
                    entry.setDistrictName(cursor.getString(3));
                    entry.setLatitude(cursor.getDouble(4));
                    entry.setLongitude(cursor.getDouble(5));
                    entries.add(entry);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally {
                cursor.close();
            }
        }
        else if(cursor!=null){
            cursor.close();
        }
        r.unlock();
        return entries;
    }

    /**
     * Returns date-restricted rows of type 0 or 2, or null if none match. Only the start date is
     * read, so end date, type, show counts and version code are not set on the returned objects.
     */
    public List<DayForecast> getActiveImportantDays(){
        List<DayForecast> days=null;
        r.lock();
        SQLiteDatabase database=this.getWritableDatabase();
        Cursor cursor=database.rawQuery("select id,gun_adi,metin,bas_tarih,aciklama,mesaj,mini_mesaj,resim_id from" +
                " onemli_gunler where tarih_kisitlamali=1  and (tip=0 or tip=2)",null);
        if(cursor!=null&&cursor.getCount()>0){
            days=new ArrayList<>();
            try {
                while (cursor.moveToNext()){
                    DayForecast newDay=new DayForecast();
                    newDay.setId(cursor.getInt(0));
                    newDay.setName(cursor.getString(1));
                    newDay.setText(cursor.getString(2));
                    String tarih=cursor.getString(3);
                    SimpleDateFormat df=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date startDate;
                    try {
                        // An unparsable bas_tarih becomes the epoch, the same fallback as in
                        // getRecentLocation.
                        startDate=df.parse(tarih);
                    } catch (ParseException e) {
                        startDate=new Date();
                        startDate.setTime(0);
                        e.printStackTrace();
                    }
                    newDay.setStartDate(startDate);
                    newDay.setDescription(cursor.getString(4));
                    newDay.setMessage(cursor.getString(5));
                    newDay.setShortMessage(cursor.getString(6));
                    newDay.setImageId(cursor.getString(7));
                    days.add(newDay);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally {
                cursor.close();
            }
        }
        else if(cursor!=null){
            cursor.close();
        }
        r.unlock();
        return days;
    }


    /**
     * Returns every row, with its end date, type and version code. Integer columns are narrowed
     * to short.
     */
    public List<DayForecast> getAllImportantDays(){
        List<DayForecast> days=null;
        r.lock();
        SQLiteDatabase database=this.getWritableDatabase();
        Cursor cursor=database.rawQuery("select id,gun_adi,metin,bas_tarih,aciklama,mesaj,mini_mesaj,resim_id,bit_tarih," +
                "tip,surum_kodu from onemli_gunler",null);
        if(cursor!=null&&cursor.getCount()>0){
            days=new ArrayList<>();
            try {
                while (cursor.moveToNext()){
                    DayForecast newDay=new DayForecast();
                    newDay.setId(cursor.getInt(0));
                    newDay.setName(cursor.getString(1));
                    newDay.setText(cursor.getString(2));
                    String tarih=cursor.getString(3);
                    // One formatter per row parses both bas_tarih and bit_tarih, and each falls
                    // back to the epoch on its own.
                    SimpleDateFormat df=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date startDate;
                    try {
                        startDate=df.parse(tarih);
                    } catch (ParseException e) {
                        startDate=new Date();
                        startDate.setTime(0);
                        e.printStackTrace();
                    }
                    newDay.setStartDate(startDate);
                    newDay.setDescription(cursor.getString(4));
                    newDay.setMessage(cursor.getString(5));
                    newDay.setShortMessage(cursor.getString(6));
                    newDay.setImageId(cursor.getString(7));
                    String bitTarih=cursor.getString(8);
                    Date endDate;
                    try {
                        endDate=df.parse(bitTarih);
                    }
                    catch (ParseException e){
                        endDate=new Date();
                        endDate.setTime(0);
                        e.printStackTrace();
                    }
                    newDay.setEndDate(endDate);
                    // The cast keeps the low 16 bits, so a stored 40000 reads back as -25536.
                    newDay.setType((short)cursor.getInt(9));
                    newDay.setVersionCode((short)cursor.getInt(10));
                    days.add(newDay);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally {
                cursor.close();
            }
        }
        else if(cursor!=null){
            cursor.close();
        }
        r.unlock();
        return days;
    }
    /**
     * Returns rows with tip 0 or 1, with their show counts and end date. dateRestricted is true
     * only when tarih_kisitlamali is 1.
     */
    public List<DayForecast> getImportantDaysToShow(){
        List<DayForecast> days=null;
        r.lock();
        SQLiteDatabase database=this.getWritableDatabase();
        Cursor cursor=database.rawQuery("select id,gun_adi,metin,bas_tarih,aciklama,mesaj,mini_mesaj,resim_id,gosterim_sayi," +
                "max_gosterim_sayi,tarih_kisitlamali,bit_tarih,surum_kodu from onemli_gunler where (tip=0 or tip=1)",null);
        if(cursor!=null&&cursor.getCount()>0){
            days=new ArrayList<>();
            try {
                while (cursor.moveToNext()){
                    DayForecast newDay=new DayForecast();
                    newDay.setId(cursor.getInt(0));
                    newDay.setName(cursor.getString(1));
                    newDay.setText(cursor.getString(2));
                    String tarih=cursor.getString(3);
                    SimpleDateFormat df=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date startDate;
                    try {
                        startDate=df.parse(tarih);
                    } catch (ParseException e) {
                        startDate=new Date();
                        startDate.setTime(0);
                        e.printStackTrace();
                    }
                    newDay.setStartDate(startDate);
                    newDay.setDescription(cursor.getString(4));
                    newDay.setMessage(cursor.getString(5));
                    newDay.setShortMessage(cursor.getString(6));
                    newDay.setImageId(cursor.getString(7));
                    // gosterim_sayi starts at 0 from the column default and grows through
                    // incrementShowCount, so callers can compare it with max_gosterim_sayi.
                    newDay.setShowCount((short)cursor.getInt(8));
                    newDay.setMaxShowCount((short)cursor.getInt(9));
                    newDay.setDateRestricted(cursor.getInt(10)==1);
                    String bitTarih=cursor.getString(11);
                    Date endDate;
                    try {
                        endDate=df.parse(bitTarih);
                    }
                    catch (ParseException e){
                        endDate=new Date();
                        endDate.setTime(0);
                        e.printStackTrace();
                    }
                    newDay.setEndDate(endDate);
                    newDay.setVersionCode((short) cursor.getInt(12));
                    days.add(newDay);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally {
                cursor.close();
            }
        }
        else if(cursor!=null){
            cursor.close();
        }
        r.unlock();
        return days;
    }
    /**
     * Keeps the 10 highest ids. With ids 1 to 15 the inner query picks 15 down to 6, its minimum
     * is 6, and ids 1 to 5 are deleted. With 10 or fewer rows the minimum is the smallest id and
     * nothing is deleted. On an empty table the minimum is NULL, so the comparison matches no row.
     */
    public void trimLocations(){
        w.lock();
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("delete from son_konum where id<(select min(id) from (select id from son_konum order by id desc limit 10))");
        w.unlock();
    }
    /**
     * Every statement uses "if not exists", so a second run keeps existing tables and their
     * columns as they are. An exception skips the remaining statements and is only printed.
     * son_konum and onemli_gunler get their ids from SQLite when none is given.
     * darksky_keys.wun_key, onemli_gunler.gun_adi and yerler.yer_adi are unique.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        r.lock();
        try {
            db.execSQL("create table  if not exists darksky_keys (id INTEGER ,wun_key TEXT unique,mail TEXT)");
            db.execSQL("create table  if not exists onemli_gunler (id INTEGER PRIMARY KEY," +
                    "gun_adi TEXT unique,metin TEXT,bas_tarih datetime,bit_tarih datetime,aciklama TEXT," +
                    "mesaj TEXT,resim_id TEXT,mini_mesaj TEXT,gosterim_sayi INTEGER DEFAULT 0," +
                    "max_gosterim_sayi INTEGER DEFAULT 1,surum_kodu INTEGER DEFAULT 0,tarih_kisitlamali INTEGER DEFAULT 1,tip INTEGER DEFAULT 0)");
            db.execSQL("create table  if not exists yerler (id INTEGER PRIMARY KEY,yer_adi TEXT unique" +
                    ",il_adi TEXT ,ilce_adi TEXT,latitude REAL,longitude REAL)");
            db.execSQL("create table  if not exists son_konum (id INTEGER PRIMARY KEY," +
                    "yer_adi TEXT,tarih datetime,latitude REAL," +
                    "longitude REAL,dogruluk REAL)");
            db.execSQL("create table  if not exists here_keys (id INTEGER, app_id TEXT, app_code TEXT, mail TEXT)");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        r.unlock();
    }
    /**
     * Runs onCreate only, so tables missing on the device appear, existing tables keep their
     * columns, and no data is dropped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
    /**
     * Returns wun_key from every darksky_keys row, or null when there is none. queryDarkskyKeys
     * takes r again. Because the read lock is reentrant, the nested lock succeeds, and the outer
     * hold keeps writers out until the list is built.
     */
    public List<String> getDarkskyKeys(){
        r.lock();
        Cursor cursor=queryDarkskyKeys();
        List<String> keyList=null;
        if(cursor!=null&&cursor.getCount()>0){
            keyList=new ArrayList<>();
            while (cursor.moveToNext()){
                keyList.add(cursor.getString(1));
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        r.unlock();
        return keyList;
    }

}
