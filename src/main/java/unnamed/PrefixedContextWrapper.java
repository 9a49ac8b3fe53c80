/*
 * Moves storage into a named subdirectory and namespaces shared preferences with a prefix.
 * Database paths and the files, cache and external directories all gain the directory as a last
 * path element. Both openOrCreateDatabase variants resolve the file through getDatabasePath, so
 * databases land in that subdirectory. The mode argument is not passed on.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class PrefixedContextWrapper extends ContextWrapper {
   private final String prefix;
   private final String directory;

   public PrefixedContextWrapper(Context base, String prefix, String directory) {
      super(base);
      this.prefix = prefix;
      this.directory = directory;
   }

   public final File getDatabasePath(String name) {
      // The subdirectory sits beside the file the base context would use. mkdirs creates it when
      // absent, so opening a database there finds its folder.
      File databaseDir = new File(super.getDatabasePath(name).getParentFile(), this.directory);
      databaseDir.mkdirs();
      return new File(databaseDir, name);
   }

   public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
      return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), factory);
   }

   @TargetApi(11)
   public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
      String path = this.getDatabasePath(name).getPath();
      return SQLiteDatabase.openOrCreateDatabase(path, factory, errorHandler);
   }

   /**
    * Unlike getDatabasePath, this method and the directory methods below do not create the
    * subdirectory.
    */
   public final File getFilesDir() {
      return new File(super.getFilesDir(), this.directory);
   }

   @TargetApi(8)
   public final File getExternalFilesDir(String type) {
      return new File(super.getExternalFilesDir(type), this.directory);
   }

   public final File getCacheDir() {
      return new File(super.getCacheDir(), this.directory);
   }

   @TargetApi(8)
   public final File getExternalCacheDir() {
      return new File(super.getExternalCacheDir(), this.directory);
   }

   public final SharedPreferences getSharedPreferences(String name, int mode) {
      // For prefix "kit" and name "settings", the preferences name becomes "kit:settings".
      return super.getSharedPreferences(this.prefix + ":" + name, mode);
   }
}
