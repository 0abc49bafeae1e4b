/*
 * Stores values as one file per key in the context's cache directory. Parcelables are stored as
 * marshalled parcels, Bitmaps as PNG and Serializables through Java serialization, and each has a
 * matching reader. Keys are used directly as file names, so saving a key again replaces its file.
 * Failures while writing the file are logged, not thrown.
 */
package app.core.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendania.android.app.mainApp;
import com.zendania.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ConfigLoader {

    private File dir;

    public ConfigLoader() {
        this(mainApp.getInstance());
    }

    public ConfigLoader(Context context) {
        dir = context.getCacheDir();
        // Creates the cache directory if needed, so the first write does not fail.
        dir.mkdirs();
    }

    public void save(String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        write(key, parcel.marshall());
        // The bytes are already copied out by marshall, so the parcel can be returned to the pool
        // here.
        parcel.recycle();
    }

    public void save(String key, Bitmap value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        value.compress(Bitmap.CompressFormat.PNG, 100, out);
        write(key, out.toByteArray());
    }

    public void save(String key, Serializable value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objectOut = new ObjectOutputStream(out);
        objectOut.writeObject(value);
        objectOut.close();
        write(key, out.toByteArray());
    }

    private void write(String key, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, key));
            out.write(data);
            out.close();
        } catch (IOException e) {
            Logger.error("ConfigLoader", "save " + key + " failed." + e.getMessage(), e);
        }
    }

    public Parcel readParcel(String key) throws IOException {
        File file = new File(dir, key);
        // Reads the whole file into a buffer of its length; a missing key surfaces to the caller
        // as an IOException.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        in.readFully(data);
        in.close();
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the position at the end, so this rewind lets callers read from the
        // start; the caller owns the returned Parcel.
        parcel.setDataPosition(0);
        return parcel;
    }

    public Bitmap readBitmap(String key) {
        // Returns null when the file is missing or cannot be decoded as an image.
        return BitmapFactory.decodeFile(new File(dir, key).getPath());
    }

    public Object read(String key) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, key)));
            Object value = in.readObject();
            in.close();
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    public void remove(String key) {
        new File(dir, key).delete();
    }

    /**
     * Deletes every file directly in the cache directory, which removes every key saved so far.
     */
    public void load() {
        for (File file : dir.listFiles()) {
            file.delete();
        }
    }
}
