/*
 * Reads and writes the app's local SQLite data: books, chapters, practices and their types,
 * settings, curriculum rows, highlights and their stories. A single shared instance wraps one
 * helper, and open() must run before any other method, because every query goes through the
 * database field it sets. Most read methods return nothing: they clear and refill static lists
 * held by the screens (ActivityBookList, ActivityChapterList, ActivityList, ActivityEditCurr), so
 * callers read those lists afterwards. The sync methods go the other way, copying server data that
 * already sits in those static lists into the tables.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Only one instance exists; it is reached through getInstance, and one handle is shared by every
 * caller.
 */
public class DatabaseAccess {
    private SQLiteOpenHelper openHelper;
    /**
     * Stays null until open() runs; every query and update method dereferences it without a check.
     */
    private SQLiteDatabase database;
    private static DatabaseAccess instance;

    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }
    /**
     * Lazily creates the singleton; the Context given on the first call is the one the helper
     * keeps, and later contexts are ignored.
     */
    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }
    public void open() {
        // getWritableDatabase creates or upgrades the file through the helper if needed, so the
        // first open can be slow.
        this.database = openHelper.getWritableDatabase();
    }
    public void close() {
        // The null check lets close() run safely before open(); the field is not cleared, so a
        // later open() simply replaces it.
        if (database != null) {
            this.database.close();
        }
    }
    public boolean deletePractice(int id){
    	  // Returns true when at least one row was removed, so an unknown id gives false.
    	  return database.delete("practice", "_id"+ "= '" + id + "'", null) > 0;
        }

    public Long insert_setting(String name, String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("option_name", name);
        initialValues.put("option_value", value);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return database.insert("setting", null, initialValues);
    }

    /**
     * Returns the id of a practice type whose name contains the given text, creating the type when
     * none matches.
     */
    public int findTypePractice(String name){
       	Cursor cursor = database.rawQuery("SELECT _id FROM type_practice WHERE name like ?", new String[]{"%" + name + "%"});
        int typeId = 0;
        // Each matching row overwrites typeId, so with several matches the id of the last row the
        // cursor yields wins; no ORDER BY fixes that order.
        while (cursor.moveToNext()) {
           typeId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
       // A result of 0 means nothing matched, so the name is inserted as a new type; the cursor is
       // closed on both paths before returning.
       if(typeId == 0) {cursor.close(); return findTypePractice_addItem_child(name);} else {cursor.close(); return typeId;}

       }

    public int findTypePractice_addItem_child(String NameValue){
        ContentValues initialValues = new ContentValues();
        initialValues.put("name",NameValue);
        // The long row id is turned into an int through its string form; a failed insert gives -1.
        return Integer.parseInt(database.insert("type_practice", null, initialValues)+"");
    }


    public Long insertPractice(String practice, int partid, int pagenumber, int typeid, int id){
        Long result = null;
         try {
             ContentValues initialValues = new ContentValues();
             // The caller supplies the primary key, so inserting an id that already exists fails
             // instead of adding a row.
             initialValues.put("_id", id);
             initialValues.put("practice", practice);
             initialValues.put("id_chapter", partid);
             initialValues.put("page_number", pagenumber);
             initialValues.put("id_title", typeid);
             result = database.insert("practice", null, initialValues);
         }
         catch (Exception e)
         {

         }
        return result;
    }

    /**
     * Updates a practice row, treating 0 for an int and null, empty or "null" for the text as
     * "keep the stored value". For example, editePractice(null, 0, 12, 0, 5) rewrites row 5 with
     * its current text, chapter and type and page 12.
     */
    public int editePractice(String practice, int partid, int pagenumber, int typeid, int id){
        Cursor cursor = database.rawQuery("SELECT * FROM practice WHERE _id = '"+id+"'",null);
        int _id = 0;
        while (cursor.moveToNext()) {
            _id      = cursor.getInt(cursor.getColumnIndex("_id"));
            // The stored values are read here, inside the loop, because only an existing row can
            // supply them.
            if(practice==null || practice.isEmpty() || practice.equals("null"))
            {practice = cursor.getString(cursor.getColumnIndex("practice"));}
            if(partid==0)
            {partid    = cursor.getInt(cursor.getColumnIndex("id_chapter"));}
            if(pagenumber==0)
            {pagenumber    = cursor.getInt(cursor.getColumnIndex("page_number"));}
            if(typeid==0)
            {typeid    = cursor.getInt(cursor.getColumnIndex("id_title"));}
        }
        cursor.close();
        // _id stays 0 when no row has this id, and the method then returns 0 without updating; 1
        // means the UPDATE ran.
        if(_id==0)
        {return 0;}
        else {
            database.execSQL("UPDATE practice SET practice=? ,id_chapter=? ,page_number=? ,id_title=? WHERE _id = ?",
                    new Object[]{practice, partid, pagenumber, typeid, id});
            return 1;
        }
    }

    /**
     * Mirrors insertPractice for the chapter table, again with a caller-chosen _id.
     */
    public Long insertPart(int id_book, String name, String nicname, int id){
        Long result = null;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("_id", id);
            initialValues.put("id_book", id_book);
            initialValues.put("name", name);
            initialValues.put("nicname", nicname);
            result = database.insert("chapter", null, initialValues);
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * Same keep-if-blank rule as editePractice: id_book 0, or a name or nicname that is null,
     * empty or "null", keeps the stored column.
     */
    public int editePart(int id_book, String name, String nicname, int id){
        Cursor cursor = database.rawQuery("SELECT * FROM chapter WHERE _id = '"+id+"'",null);
        int _id = 0;
        while (cursor.moveToNext()) {
            _id      = cursor.getInt(cursor.getColumnIndex("_id"));
            if(id_book==0)
            {id_book    = cursor.getInt(cursor.getColumnIndex("id_book"));}
            if(name==null || name.isEmpty() || name.equals("null"))
            {name = cursor.getString(cursor.getColumnIndex("name"));}
            if(nicname==null || nicname.isEmpty() || nicname.equals("null"))
            {nicname = cursor.getString(cursor.getColumnIndex("nicname"));}

        }
        cursor.close();
        if(_id==0)
        {return 0;}
        else {
            database.execSQL("UPDATE chapter SET id_book=? ,name=? ,nicname=? WHERE _id = ?",
                    new Object[]{id_book, name, nicname, id});
            return 1;
        }
    }

    public boolean deletePart(int id){
        return database.delete("chapter", "_id"+ "= '" + id + "'", null) > 0;
    }

    /**
     * Returns the highest highlight _id other than 1, or 0 when the table holds no other row.
     */
    public int GetLastHighliteFromLocal()
    {
        Cursor cursor = database.rawQuery("SELECT _id FROM highlite WHERE  _id != '1' ORDER BY _id DESC LIMIT 0,1 ",null);
        int _id = 0;
        while (cursor.moveToNext()) {
            _id      = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return _id;
    }
    /**
     * Highest story _id overall, or 0 for an empty table.
     */
    public int GetLastStoryFromLocal()
    {
        Cursor cursor = database.rawQuery("SELECT _id FROM story ORDER BY _id DESC LIMIT 0,1 ",null);
        int _id = 0;
        while (cursor.moveToNext()) {
            _id      = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return _id;
    }
    /**
     * Highest story _id within one highlight, or 0 when that highlight has no stories.
     */
    public int GetLastStoryWithHighliteFromLocal(int highlite_id)
    {
        Cursor cursor = database.rawQuery("SELECT _id FROM story WHERE highlite_id = '"+highlite_id+"' ORDER BY _id DESC LIMIT 0,1 ",null);
        int _id = 0;
        while (cursor.moveToNext()) {
            _id      = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return _id;
    }
    public void editCurriculum(int type ,String title)
    {
        database.execSQL("UPDATE curriculum SET name=? WHERE _id = ?", new Object[]{title, type});
    }

    /**
     * Refills ActivityEditCurr.curriculum with every curriculum row whose daily value is not 10.
     */
    public void getAllCurriculum(){
        ActivityEditCurr.curriculum.clear();
        Cursor cursor = database.rawQuery("SELECT _id,day,name,daily FROM curriculum WHERE  daily != '10' ",null);
        while (cursor.moveToNext()) {
            ModelCurriculum model = new ModelCurriculum(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("day")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getInt(cursor.getColumnIndex("daily")));

            ActivityEditCurr.curriculum.add(model);
        }
        cursor.close();

    }
    public int getlastSeenIDThisHighlite(int highlite_id)
    {
        Cursor cursor = database.rawQuery("SELECT counter FROM highlite WHERE  _id = '"+ highlite_id +"' ",null);
        int counter = 0;
        while (cursor.moveToNext()) {
            counter      = cursor.getInt(cursor.getColumnIndex("counter"));
        }
        cursor.close();
        return counter;
    }
    public String getNameThisHighlite(int highlite_id)
    {
        Cursor cursor = database.rawQuery("SELECT name FROM highlite WHERE  _id = '"+ highlite_id +"' ",null);
        String name = null;
        while (cursor.moveToNext()) {
            name      = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return name;
    }
    /**
     * Refills ActivityBookList.story with at most 40 stories of one highlight, shown oldest first.
     */
    public void getAllStoryWithHighlite(int highlite_id)
    {
        ActivityBookList.story.clear();
        // The time window applies only to the highlight named exactly "story", and only once
        // G.unixTime is known; otherwise every story of the highlight qualifies.
        if("story".equals(getNameThisHighlite(highlite_id)) && G.unixTime != 0)
        {
            // only stories from the last ten days
            int CalUnix = G.unixTime  - 864000;
            Cursor cursor = database.rawQuery("SELECT _id,url,des,link,time FROM story WHERE  highlite_id = '"+ highlite_id +"' AND time >= '"+CalUnix+"' ORDER BY _id DESC LIMIT 0,40",null);
            while (cursor.moveToNext()) {
                ModelStory model = new ModelStory(
                        cursor.getInt(cursor.getColumnIndex("_id")),
                        highlite_id,
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("des")),
                        cursor.getString(cursor.getColumnIndex("link")),
                        cursor.getString(cursor.getColumnIndex("time")));

                ActivityBookList.story.add(model);
            }
            // The query takes the 40 newest by _id in descending order; reversing leaves those
            // same 40 in ascending _id order.
            Collections.reverse(ActivityBookList.story);
            cursor.close();
        }
        else
        {
            Cursor cursor = database.rawQuery("SELECT _id,url,des,link,time FROM story WHERE  highlite_id = '"+ highlite_id +"' ORDER BY _id DESC LIMIT 0,40",null);
            while (cursor.moveToNext()) {
                ModelStory model = new ModelStory(
                        cursor.getInt(cursor.getColumnIndex("_id")),
                        highlite_id,
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("des")),
                        cursor.getString(cursor.getColumnIndex("link")),
                        cursor.getString(cursor.getColumnIndex("time")));

                ActivityBookList.story.add(model);
            }
            Collections.reverse(ActivityBookList.story);
            cursor.close();
        }
    }
    public void getAllHighlite()
    {
        ActivityBookList.highlite.clear();
        // Highest sortable first, capped at 30; syncHighliteData sets sortable so that the
        // server's order comes through here.
        Cursor cursor = database.rawQuery("SELECT _id,name,link,sortable,viewed FROM highlite ORDER BY sortable DESC LIMIT 0,30",null);
        while (cursor.moveToNext()) {
            ModelHighlite model = new ModelHighlite(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("link")),
                cursor.getInt(cursor.getColumnIndex("sortable")),
                cursor.getInt(cursor.getColumnIndex("viewed")));
            ActivityBookList.highlite.add(model);
        }
        cursor.close();
    }
    /**
     * Copies stories from ActivityBookList.story into the table, so the list must already hold the
     * fetched stories; all are filed under highliteID.
     */
    public void syncStoreisData(int highliteID)
    {
        for(int i = 0; i< ActivityBookList.story.size(); i++)
        {
            Cursor cursor = database.rawQuery("SELECT _id FROM story WHERE _id = '"+ ActivityBookList.story.get(i).get_id() +"'",null);
            // Only ids not yet stored are inserted; stories that already exist keep their stored
            // url, des, link and time.
            if (!cursor.moveToFirst() || cursor.getCount() == 0){
                ContentValues initialValues = new ContentValues();
                initialValues.put("_id", ActivityBookList.story.get(i).get_id());
                initialValues.put("highlite_id", highliteID);
                initialValues.put("url", ActivityBookList.story.get(i).getUrl());
                initialValues.put("des", ActivityBookList.story.get(i).getDes());
                initialValues.put("link", ActivityBookList.story.get(i).getLink());
                initialValues.put("time", ActivityBookList.story.get(i).getTime());
                database.insert("story", null, initialValues);
            }
            cursor.close();
        }

    }
    /**
     * Stores the last seen story id in the highlight's counter column, which
     * getlastSeenIDThisHighlite reads back.
     */
    public void lastSeenPostOFHighlite(int highliteID, int LastSeenID)
    {
        database.execSQL("UPDATE highlite SET "+ " counter='" + LastSeenID + "' "+" WHERE _id = '"+highliteID+"'");
    }
    public void viewedThisHighlite(int highliteID)
    {
        database.execSQL("UPDATE highlite SET "+ " viewed='" + 1 + "' "+" WHERE _id = '"+highliteID+"'");
    }
    /**
     * Mirrors ActivityBookList.highliteFromServer into the highlight table and ranks rows by their
     * position in that list.
     */
    public void syncHighliteData()
    {
        int sortable = 200;
        // Every row is first reset to 0, so highlights absent from the server list sink below all
        // listed ones in getAllHighlite.
        database.execSQL("UPDATE highlite SET sortable='0'");
        for(int i = 0; i< ActivityBookList.highliteFromServer.size(); i++)
        {
            Cursor cursor = database.rawQuery("SELECT _id FROM highlite WHERE _id = '"+ ActivityBookList.highliteFromServer.get(i).get_id() +"'",null);
            if (!cursor.moveToFirst() || cursor.getCount() == 0) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("_id", ActivityBookList.highliteFromServer.get(i).get_id());
                initialValues.put("name", ActivityBookList.highliteFromServer.get(i).getName());
                initialValues.put("link", ActivityBookList.highliteFromServer.get(i).getLink());
                initialValues.put("viewed", 0);
                // Ranks count down from 200 in list order: three server items get 200, 199 and
                // 198, whether each is inserted or updated.
                initialValues.put("sortable", sortable);
                database.insert("highlite", null, initialValues);
                sortable--;
            }
            else
            {
                // Known highlights get the server's name and link, and viewed goes back to 0, so
                // each sync marks them as unseen again.
                database.execSQL("UPDATE highlite SET name=? , viewed='0' , link=? , sortable=? WHERE _id = ?",
                        new Object[]{ActivityBookList.highliteFromServer.get(i).getName(),
                                ActivityBookList.highliteFromServer.get(i).getLink(),
                                sortable,
                                ActivityBookList.highliteFromServer.get(i).get_id()});
                sortable--;
            }
            cursor.close();
        }
    }
    /**
     * Same as getAllCurriculum but limited to one day value.
     */
    public void getAllCurriculumDay(int day) {
        ActivityEditCurr.curriculum.clear();
        Cursor cursor = database.rawQuery("SELECT _id,day,name,daily FROM curriculum WHERE day = '"+day+"' AND daily != '10' ",null);
        while (cursor.moveToNext()) {
            ModelCurriculum model = new ModelCurriculum(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("day")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getInt(cursor.getColumnIndex("daily")));

            ActivityEditCurr.curriculum.add(model);
        }
        cursor.close();
    }
    /**
     * Builds ActivityBookList.books from the stored books with ad entries from G.ads placed
     * between them; TEMPbooks holds the plain rows.
     */
    public void getBook() {
        ActivityBookList.books.clear();
        ActivityBookList.TEMPbooks.clear();
        Cursor cursor = database.rawQuery("SELECT _id,name,image_url FROM book",null);
        while (cursor.moveToNext()) {
            ModelBooks model = new ModelBooks(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("image_url")),"");

            ActivityBookList.TEMPbooks.add(model);
        }
        cursor.close();

            // an ad entry goes before every second book while ads remain
            int LoopIndex = 1; int adIndex = 0;
            for(int i = 0; i < ActivityBookList.TEMPbooks.size(); i++)
            {
                    // LoopIndex is i + 1, so an ad goes before books at i = 1, 3, 5 and so on.
                    // With five books and two ads the result is B0, A0, B1, B2, A1, B3, B4;
                    // leftover ads are dropped, and a single book gets no ad.
                    if((LoopIndex % 2) == 0)
                    {
                        if(G.ads.size()>adIndex)
                        {
                            ModelBooks ADDSmodel = new ModelBooks(
                                    G.ads.get(adIndex).getBook_id(),G.ads.get(adIndex).getBook_name(),G.ads.get(adIndex).getBook_image(),G.ads.get(adIndex).getBook_Url());
                            ActivityBookList.books.add(ADDSmodel);
                            adIndex++;
                        }
                    }
                ModelBooks model2 = new ModelBooks(
                        ActivityBookList.TEMPbooks.get(i).getBook_id(),ActivityBookList.TEMPbooks.get(i).getBook_name(),ActivityBookList.TEMPbooks.get(i).getBook_image(),"");

                ActivityBookList.books.add(model2);
                LoopIndex ++;
            }
    }
    /**
     * Loads only the chapters of the book in G.book_id, so that field must be set before the call.
     */
    public void getChapter() {
        ActivityChapterList.chapters.clear();
        Cursor cursor = database.rawQuery("SELECT _id,name,nicname FROM chapter WHERE id_book = '" + G.book_id + "'", null);
        while (cursor.moveToNext()) {
            ModelChapter model = new ModelChapter(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("nicname")));
            ActivityChapterList.chapters.add(model);
        }
        cursor.close();
    }

    public int getBookCount() {
        // COUNT(*) always returns one row, so count is 0 only for an empty table.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM book", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public int getPracticeCount(int chapterId) {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM practice WHERE id_chapter = '" + chapterId + "'", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public int getPracticeCountForBook(int bookId) {
        // The subquery gathers the book's chapter ids, so practices are counted across every
        // chapter of that book.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM practice WHERE id_chapter IN (SELECT _id FROM chapter WHERE id_book = '" + bookId + "')", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public void getPracticeList(int chapterId) {
        ActivityList.lists.clear();
        // Rows are ordered by page_number; the model takes id_title, as a string, in both its
        // second and fourth arguments.
        Cursor cursor = database.rawQuery("SELECT _id,id_title,page_number,id_title FROM practice WHERE id_chapter = '"+chapterId+"' ORDER BY page_number",null);
        while (cursor.moveToNext()) {
            ModelList model = new ModelList(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("id_title"))+"",
                    cursor.getInt(cursor.getColumnIndex("page_number")),
                    cursor.getInt(cursor.getColumnIndex("id_title"))+"");
            ActivityList.lists.add(model);
        }
        cursor.close();
    }
    /**
     * Returns the practice text, or "" when no row has this id.
     */
    public String getPractice(int practiceId) {
        String practice ="";
        Cursor cursor = database.rawQuery("SELECT practice FROM practice WHERE _id = "+practiceId, null);
        while (cursor.moveToNext()) {
            practice= cursor.getString(cursor.getColumnIndex("practice"));
        }
        cursor.close();
        return practice;
    }
    /**
     * The page number comes back as a string; "" means no such practice.
     */
    public String getPractice_page(int practiceId) {
        String page="";
        Cursor cursor = database.rawQuery("SELECT page_number FROM practice WHERE _id = "+practiceId, null);
        while (cursor.moveToNext()) {
            page= cursor.getInt(cursor.getColumnIndex("page_number"))+"";
        }
        cursor.close();
        return page;
    }
    /**
     * Name of a practice type, or "" when the id is unknown.
     */
    public String getTypePractice(int typeId) {
        String type = "";
        Cursor cursor = database.rawQuery("SELECT name FROM type_practice WHERE _id = "+typeId, null);
        while (cursor.moveToNext()) {
            type= cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return type;
    }

    /**
     * Returns the practice's type id, or 0 when the practice does not exist.
     */
    public int getPracticeTypeId(int practiceId) {
        int typeId = 0;
        Cursor cursor = database.rawQuery("SELECT id_title FROM practice WHERE _id = " + practiceId, null);
        while (cursor.moveToNext()) {
            typeId = cursor.getInt(cursor.getColumnIndex("id_title"));
        }
        cursor.close();
        return typeId;
    }
    public ArrayList<String> getLesson() {
        ArrayList<String> lesson = new ArrayList<>();
        // A fixed prompt string takes index 0, so book names start at index 1 of the returned
        // list.
        lesson.add("انتخاب کنید");
        Cursor cursor = database.rawQuery("SELECT name FROM book",null);
        while (cursor.moveToNext()) {
            lesson.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return lesson;
    }
    public String getBook_id(String name) {
        String id="";
        // LIKE with no wildcards added matches the whole name, ignoring ASCII case; any % or _
        // inside the name still acts as a wildcard. Gives "" when nothing matches, or the last
        // match's id.
        Cursor cursor = database.rawQuery("SELECT _id FROM book WHERE name LIKE ?", new String[]{String.valueOf(name)});
        while (cursor.moveToNext()) {
            id = cursor.getInt(cursor.getColumnIndex("_id"))+"";
        }
        cursor.close();
        return id;
    }
    public String getBook_image(int id) {
        String image ="";
        Cursor cursor = database.rawQuery("SELECT image_url FROM book WHERE  _id = '"+ id +"'", null);
        while(cursor.moveToNext()) {
           // Appending "" turns a NULL column, which getString returns as null, into the text
           // "null" instead of a null result.
           image = cursor.getString(cursor.getColumnIndex("image_url"))+"";
        }
        cursor.close();
        return image;
    }
    /**
     * Reads a setting by name with the same LIKE matching as getBook_id; "" means the option is
     * not stored.
     */
    public String get_setting(String name) {
        String value ="";
        Cursor cursor = database.rawQuery("SELECT option_value FROM setting WHERE option_name LIKE ?", new String[]{String.valueOf(name)});
        while(cursor.moveToNext()) {
            value = cursor.getString(cursor.getColumnIndex("option_value"))+"";
        }
        cursor.close();
        return value;
    }

    public void update_setting(String option_name,String value){
        // Updates only existing rows; a name that isn't stored changes nothing, so new options go
        // through insert_setting.
        database.execSQL("UPDATE setting SET option_value=? WHERE option_name LIKE ?", new Object[]{value, option_name});
    }

    /**
     * Returns "" for an unknown id, and "null" when the name column is NULL.
     */
    public String getBook_name(int id) {
        String name ="";
        Cursor cursor = database.rawQuery("SELECT name FROM book WHERE  _id = '"+ id +"'", null);
        while(cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex("name"))+"";
        }
        cursor.close();
        return name;
    }

}
