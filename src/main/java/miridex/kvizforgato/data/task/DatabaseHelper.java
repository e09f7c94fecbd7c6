/*
 * Puts a prebuilt SQLite quiz database, shipped as an app asset, into the app's databases folder.
 * Construction resolves the file name and path, copies the asset when no file exists, then opens
 * it through SQLiteOpenHelper; a higher version flags a recopy done by updateDataBase.
 * openDataBase opens a second handle, which close releases together with the helper's.
 */
package miridex.kvizforgato.data.task;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import miridex.kvizforgato.R;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Filled by the constructor from the dbname resource; names both the asset and the file on
     * disk.
     */
    private static String DB_NAME = "";//res/values/strings.xml
    private static String DB_PATH = "";
    private static final int DB_VERSION = 1;

    private boolean mNeedUpdate = false;

    private final Context mContext;
    private SQLiteDatabase mDataBase;

    public DatabaseHelper(Context context)
    {
        super(context, context.getResources().getString(R.string.dbname), null, DB_VERSION);
        DB_NAME = context.getResources().getString(R.string.dbname);
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        this.mContext = context;

        // Runs before getReadableDatabase so the helper opens the copied asset, not a new empty
        // file.
        copyDataBase();//See checkDataBase

        this.getReadableDatabase();
    }

    public void updateDataBase() throws IOException
    {
        // The old file is deleted so copyDataBase's existence check fails and the asset is copied
        // again.
        if(mNeedUpdate)
        {
            Log.d("DEBUG", "Updating database");
            File dbFile = new File(DB_PATH + DB_NAME);
            if(dbFile.exists())
                dbFile.delete();
            copyDataBase();
            mNeedUpdate = false;
        }
    }

    private boolean checkDataBase()
    {
        return new File(DB_PATH + DB_NAME).exists();
    }

    private void copyDataBase()
    {
        if(!checkDataBase())
        {
            // Opening and closing once creates the database file and its folder, so the stream
            // below can write over it.
            this.getReadableDatabase();
            this.close();
            try
            {
                copyDBFile();
            }
            catch(IOException mIOException)
            {
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    private void copyDBFile() throws IOException
    {
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        OutputStream mOutput = new FileOutputStream(DB_PATH + DB_NAME);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // Copies 1024 bytes at a time until read returns -1 at end of stream.
        while((mLength = mInput.read(mBuffer)) > 0)
            mOutput.write(mBuffer, 0, mLength);
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    public boolean openDataBase() throws SQLException
    {
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close()
    {
        if(mDataBase != null)
            mDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(newVersion > oldVersion)
            mNeedUpdate = true;
    }
}
