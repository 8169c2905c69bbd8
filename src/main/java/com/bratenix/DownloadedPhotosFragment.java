/*
 * Lists the image files of one external-storage folder in a three-column grid and keeps the grid
 * in step with the folder. onCreate resolves the folder, creates it if it is absent, and builds
 * the adapter over downloadedItems. onViewCreated binds the views, fills the list with refresh and
 * then starts a file observer. Each observer event is posted to the Handler. There, a MODIFY for
 * an unlisted file inserts it at the top, a DELETE removes its entry, and the empty-state layout
 * is shown or hidden to match.
 */
package com.bratenix;

import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Grid of image files in the Bratenix folder on external storage. Items are listed in descending
 * name order, and a file observer on the same folder keeps the list current.
 */
public class DownloadedPhotosFragment extends Fragment {
    /**
     * Used only for the folder in onCreate; the observer below spells out the same "/Bratenix/"
     * path as a literal, so a rename must change both.
     */
    private final String FOLDER_NAME ="Bratenix";
    /**
     * Handed to the adapter in onCreate and afterwards changed only in place, by refresh and by
     * posted observer events, each change followed by an adapter notify call.
     */
    private ArrayList<DownloadedItem> downloadedItems;
    private DownloadedAdapter mAdapter;
    private File folder;
    private File [] allDownloadedFiles;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView listDownloaded;
    private LinearLayout noDownloadedLayout;
    private Runnable showNoItems;
    private Runnable hideNoItems;
    /**
     * Built with the no-argument constructor, so posted tasks run on the looper of the thread that
     * creates the fragment.
     */
    private Handler mHandler = new Handler();
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL = 17;
    private FixedFileObserver pathFileObserver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadedItems=new ArrayList<>();
        // Resolves to the external storage root plus "/Bratenix/".
        folder=new File(Environment.getExternalStorageDirectory().toString() + "/"+FOLDER_NAME+"/");
        // Three columns per grid row.
        gridLayoutManager= new GridLayoutManager(getContext(),3);
        // mkdirs also creates missing parents; when it fails the exception is only printed and
        // setup goes on, so refresh later gets no listing and shows the empty layout.
        if (!folder.exists()){
            if(!folder.mkdirs())
            {
                try {
                    throw new FileNotFoundException("Bratenix folder not found and could not be created.");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // The adapter and its list live as long as the fragment, not one view, so items survive
        // onDestroyView and are set on each new RecyclerView.
        mAdapter=new DownloadedAdapter(getContext(),downloadedItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded_items, container, false);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_WRITE_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                }
            }
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up before refresh runs at the end of this method, since refresh sets its
        // visibility.
        noDownloadedLayout=view.findViewById(R.id.noDownloadedLayout);
        showNoItems=new Runnable() {
            @Override
            public void run() {
                // Emptiness is checked when this runs, so a delete that leaves items shows
                // nothing.
                if(downloadedItems!=null&& downloadedItems.isEmpty())
                {
                    // Stuff that updates the UI
                    noDownloadedLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        hideNoItems=new Runnable() {
            @Override
            public void run() {
                // Stuff that updates the UI
                noDownloadedLayout.setVisibility(View.INVISIBLE);
            }
        };
        pathFileObserver=new FixedFileObserver(Environment.getExternalStorageDirectory().toString() + "/Bratenix/") {
            @Override
            public void onEvent(final int event, final String path)
            {
                // Events arrive on the observer's thread; the list, the adapter and the grid are
                // changed on the main thread, where the RecyclerView reads them.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only names ending in "jpg" continue, so a ".png" or ".jpeg" change
                        // leaves the grid as it is until the next refresh.
                        if(path!=null && !path.endsWith("jpg"))
                        {
                            return;
                        }
                        // One file can raise several MODIFY events while it is written; the path
                        // scan below lets only the first insert it, e.g. three writes give one
                        // entry.
                        if(event== FileObserver.MODIFY)
                        {
                            DownloadedItem image=new DownloadedItem(Environment.getExternalStorageDirectory().toString() + "/Bratenix/"+ path);
                            boolean exist=false;
                            for(DownloadedItem item: downloadedItems)
                                if(item.getFilePath().equals(image.getFilePath()))
                                {
                                    // Record is available
                                    exist=true;
                                    break;
                                }
                            if(!exist) {
                                // New files go to position 0 and the grid scrolls there, so the
                                // newest download is visible at the top.
                                downloadedItems.add(0, image);
                                mAdapter.notifyItemInserted(0);
                                listDownloaded.smoothScrollToPosition(0);
                                hideNoItems.run();
                            }
                        }
                        else if (event == FileObserver.DELETE)
                        {
                            DownloadedItem image=new DownloadedItem(Environment.getExternalStorageDirectory().toString() + "/Bratenix/"+ path);
                            // Removes only the first entry with the same path and reports its
                            // index, e.g. removing index 2 of 5 moves the old 3 and 4 to 2 and 3.
                            for(int i=0; i<downloadedItems.size();i++)
                                if(downloadedItems.get(i).getFilePath().equals(image.getFilePath()))
                                {
                                    // Record is available
                                    downloadedItems.remove(i);
                                    mAdapter.notifyItemRemoved(i);
                                    DebugLog.i("bilgi","kalan foto: "+downloadedItems.size());
                                    showNoItems.run();
                                    break;
                                }
                        }

                    }
                });
            }
        };

        listDownloaded = view.findViewById(R.id.listDownloaded);
        listDownloaded.setLayoutManager(gridLayoutManager);
        listDownloaded.setHasFixedSize(true);
        listDownloaded.setItemViewCacheSize(20);
        listDownloaded.setAdapter(mAdapter);
        // The disk listing is built before watching begins; later changes reach the list only as
        // observer events.
        refresh(folder);
        pathFileObserver.startWatching();
    }

    @Override
    public void onDestroyView() {
        // This view's observer ends with it; onViewCreated starts a new one for the next view.
        pathFileObserver.stopWatching();
        super.onDestroyView();
    }

    /**
     * Rebuilds the list from the folder's current image files; it must run after onViewCreated,
     * because it sets noDownloadedLayout's visibility.
     */
    public void refresh(File folder) {
        allDownloadedFiles = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {

                // Suffix checks are case-sensitive: "a.jpg" is listed, "A.JPG" is not.
                return name.endsWith(".jpg")|| name.endsWith(".jpeg")||name.endsWith(".png");

            }
        });
        // listFiles returns null when the folder is not a readable directory; the current items
        // then stay, and the empty layout appears only if there are none.
        if(allDownloadedFiles==null)
        {
            if(downloadedItems.isEmpty())
            noDownloadedLayout.setVisibility(View.VISIBLE);
            return;
        }
            // Descending String order of names, e.g. "IMG_9.jpg" comes before "IMG_10.jpg" because
            // '9' sorts after '1'.
            Arrays.sort(allDownloadedFiles, new Comparator<File>() {
                public int compare(File file1, File file2) {
                    return (file2.getName()).compareTo(file1.getName());
                }
            });

            downloadedItems.clear();
            for (File file : allDownloadedFiles) {
                DownloadedItem image = new DownloadedItem(file.getAbsolutePath());
                downloadedItems.add(image);
            }
            mAdapter.notifyItemRangeChanged(0, downloadedItems.size());
            if (downloadedItems.isEmpty()) {
                noDownloadedLayout.setVisibility(View.VISIBLE);
            }
    }

    public File getFolder() {
        return folder;
    }

}
