/*
 * Moves one shared byte array, bufer, between memory and app-private files: load fills it from a
 * file and save writes it back. Callers must set bufer before saving and read it after loading,
 * and a failed load leaves it null. The numbered overloads use FILENAME followed by the number,
 * which gives each number its own file.
 */
package com.galsatix.darkchess;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SaveRecord {

    public static byte[] bufer;
    public static final String FILENAME = "save";

    /**
     * Reads the whole file into bufer in 4096-byte chunks. An exception is printed and clears
     * bufer. The result is true whenever bufer is non-null afterwards.
     */
    static boolean load() {
        boolean back = false;
        FileInputStream fo;
        DataInputStream is = null;
        try {
            fo = MainActivity.activity.openFileInput(FILENAME);
            is = new DataInputStream(fo);
            byte[] _tmp = new byte[4096];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                int len = is.read(_tmp);
                if (len <= 0) {
                    // An empty file ends the loop at once and yields a zero-length array, which
                    // still counts as success.
                    bufer = baos.toByteArray();
                    is.close();
                    fo.close();
                    break;
                }
                baos.write(_tmp, 0, len);
            }
        } catch (Exception e) {
            System.out.println("" + e);
            bufer = null;
        }
        if (bufer != null) {
            back = true;
        }
        return back;
    }

    /**
     * Same steps as load(), but reads FILENAME followed by num. On failure bufer is set to null,
     * so data from an earlier load is lost.
     */
    static boolean load(int num) {
        boolean back = false;
        FileInputStream fo;
        DataInputStream is = null;
        try {
            // With num 3 the file is named save3, and files with different numbers do not share
            // data.
            fo = MainActivity.activity.openFileInput(FILENAME + num);
            is = new DataInputStream(fo);
            byte[] _tmp = new byte[4096];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                int len = is.read(_tmp);
                if (len <= 0) {
                    bufer = baos.toByteArray();
                    is.close();
                    fo.close();
                    break;
                }
                baos.write(_tmp, 0, len);
            }
        } catch (Exception e) {
            System.out.println("" + e);
            bufer = null;
        }
        if (bufer != null) {
            back = true;
        }
        return back;
    }

    static boolean save() {
        try {
            FileOutputStream uos;
            DataOutputStream os;
            // MODE_PRIVATE replaces any earlier contents of the file instead of appending to them.
            uos = MainActivity.activity.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);
            os = new DataOutputStream(uos);
            // If bufer is null this throws, and the catch turns that into a false result.
            os.write(bufer, 0, bufer.length);
            uos.close();
            os.close();
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    static boolean save(int num) {
        try {
            FileOutputStream uos;
            DataOutputStream os;
            // Same as save(), but writes to FILENAME followed by num, the file that load(num)
            // reads.
            uos = MainActivity.activity.openFileOutput(FILENAME + num,
                    Context.MODE_PRIVATE);
            os = new DataOutputStream(uos);
            os.write(bufer, 0, bufer.length);
            uos.close();
            os.close();
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

}
