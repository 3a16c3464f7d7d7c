/*
 * Works with a PreFetchCache folder inside the app's cache directory: getCacheFolder creates it
 * along with a nested directory for a given name, and clearAllCache deletes that folder's direct
 * entries. sizeOfCache measures the whole cache directory, not only this folder, and only logs the
 * total.
 */
package OLQ;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class PreFetchCache {
    private final String CACHE_FOLDER = "PreFetchCache";
    Context context;

    public PreFetchCache(Context context) {
        this.context = context;
    }

    public void clearAllCache() {
        File dir = context.getCacheDir();
        // File.delete removes files and empty directories only, so a child directory that still
        // holds entries survives this loop.
        File forlder = new File(dir.getAbsolutePath() + "/" + CACHE_FOLDER );

        if (forlder.isDirectory()) {
            String[] children = forlder.list();
            for (int i = 0; i < children.length; i++) {
                new File(forlder, children[i]).delete();
            }
        }
    }

    /**
     * Adds up the sizes of the entries of the cache directory, including the contents of
     * subdirectories, then logs the total.
     */
    public void sizeOfCache() {
        long cacheSize = 0;
        File[] files = context.getCacheDir().listFiles();
        for (File file : files) {
            cacheSize += sizeOf(file);
        }
        Log.d("AAA","Cache Size= "+ CCommonData.formattedSizeString(cacheSize));
    }

    /**
     * Recurses into directories and counts only file lengths, so a directory's size is the sum of
     * everything below it. A directory whose listing returns null counts as 0.
     */
    private long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return file.length();
    }

    public String getCacheFolder(String urlToImage) {
    	try {

			File dir = context.getCacheDir();
	
			if (dir != null && dir.isDirectory()) {
				File forlder = new File(dir.getAbsolutePath() + "/" + CACHE_FOLDER );
				if (!forlder.exists()) {
					forlder.mkdirs();
				}
			}
	
			// With urlToImage "abc" this creates <cache>/PreFetchCache/abc and returns
			// <cache>/PreFetchCache. A name containing slashes nests deeper, and the returned
			// parent moves with it.
			String cacheDir = dir.getAbsolutePath() + "/" + CACHE_FOLDER + "/" + urlToImage;
	
			File file = new File(cacheDir);
	
			if (!file.exists()) {
				file.mkdirs();
			}
	
			return file.getParent();
    	} catch (Exception e) {
    		return null;
    	}
    }

}
