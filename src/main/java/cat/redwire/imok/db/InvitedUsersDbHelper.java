/*
 * Stores the users invited to a session in a local SQLite table, one row per friendId and
 * nickname. Callers call open() first to get the writable database that every query method then
 * shares; clearUsers empties the table and closes that handle. The table is created in onCreate
 * when the database file is first made.
 */
package cat.redwire.imok.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cat.redwire.imok.model.User;
import cat.redwire.imok.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class InvitedUsersDbHelper extends SQLiteOpenHelper {

    /**
     * Set only by open(); insertUser, existsUser, clearUsers, deleteUser and getAllUsers all need
     * it assigned and open before they run.
     */
    SQLiteDatabase database;

    public InvitedUsersDbHelper(Context context) {
        // Database file "db" at schema version 2; SQLiteOpenHelper calls onCreate when the file
        // does not yet exist.
        super(context, "db", null, 2);
    }

    /**
     * Expects the column order friendId, nickname, as in the projection of getAllUsers; the
     * autoincrement id column is not read.
     */
    private User cursorToUser(Cursor cursor) {
        User user = new User();
        user.setId(cursor.getInt(0));
        user.setNickname(cursor.getString(1));
        return user;
    }

    public void open() {
        database = getWritableDatabase();
    }

    public void insertUser(User user) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("friendId", user.getId());
        initialValues.put("nickname", user.getNickname());
        database.insert("session_users_invited", null, initialValues);
    }

    public boolean existsUser(int userId) {
        final String MY_QUERY = "SELECT friendId, nickname FROM session_users_invited WHERE friendId =? ";
        Cursor cursor = database.rawQuery(MY_QUERY, new String[]{"" + userId});
        // moveToFirst returns false on an empty result, so this is true only when at least one row
        // has that friendId.
        boolean hasValue = cursor.moveToFirst();
        cursor.close();
        return hasValue;
    }

    public void clearUsers() {
        // The where clause "1" matches every row; the database is then closed, so open() must run
        // again before any further use.
        database.delete("session_users_invited", "1", null);
        database.close();
    }

    public void deleteUser(User user) {
        // Removes every row with this friendId, including duplicates left by repeated inserts.
        database.delete("session_users_invited", "friendId = " + user.getId(), null);
    }

    public List<User> getAllUsers() {
        String[] FIELDS = {"friendId", "nickname"};
        Cursor cursor = database.query(false, "session_users_invited", FIELDS, null, null, null, null, null, null);
        List<User> users = new ArrayList<User>();
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            User user = cursorToUser(cursor);
            users.add(user);
            cursor.moveToNext();
        }
        cursor.close();
        return users;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // friendId has no unique constraint, so inserting the same user twice gives two rows;
            // existsUser lets callers check first.
            db.execSQL("create table session_users_invited (id integer primary key autoincrement, friendId int not null, nickname text not null);");
        } catch (Exception e) {
            // A failure here is only logged, leaving the table absent.
            Logger.logInfo("BBDD error create");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
