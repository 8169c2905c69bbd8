/*
 * Lists the .mp4 files of the Bratenix folder on external storage in a three-column grid and keeps
 * the grid current. onCreate resolves the folder, creates it if needed and builds the adapter over
 * downloadedItems. onViewCreated wires the views, lists the folder through refresh and then starts
 * a file observer whose events are replayed on the Handler's thread. There, a MODIFY for an
 * unlisted name ending in mp4 inserts it at the top, a DELETE removes its entry, and the
 * empty-state layout follows the list.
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
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of .mp4 files in the Bratenix folder, listed in descending name order and kept current by a
 * file observer.
 */
public class DownloadedVideosFragment extends Fragment {
    private final String FOLDER_NAME ="Bratenix";
    /**
     * Shared by refresh and the posted observer events; the adapter built on it in onCreate is set
     * on every view this fragment creates.
     */
    private ArrayList<DownloadedItem> downloadedItems;
    private DownloadedAdapter mAdapter;
    private File folder;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView listDownloaded;
    private LinearLayout noDownloadedLayout;
    private Runnable showNoItems;
    private Runnable hideNoItems;
    private Handler mHandler = new Handler();
    private FixedFileObserver pathFileObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadedItems=new ArrayList<>();
        // Resolves to the external storage root plus "/Bratenix/".
        folder=new File(Environment.getExternalStorageDirectory().toString() + "/"+FOLDER_NAME+"/");
        // Three columns per grid row.
        gridLayoutManager= new GridLayoutManager(getContext(),3);
        // If the folder cannot be made, only a stack trace is printed; refresh then gets no
        // listing and shows the empty layout.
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
        mAdapter=new DownloadedAdapter(getContext(),downloadedItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded_items, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found first, because refresh at the end of this method sets its visibility.
        noDownloadedLayout=view.findViewById(R.id.noDownloadedLayout);
        showNoItems=()->{
                if(downloadedItems!=null&& downloadedItems.isEmpty())
                    noDownloadedLayout.setVisibility(View.VISIBLE);
        };
        // INVISIBLE hides the empty-state layout while keeping its space.
        hideNoItems=()->{
            noDownloadedLayout.setVisibility(View.INVISIBLE);
        };

        pathFileObserver=new FixedFileObserver(Environment.getExternalStorageDirectory().toString() + "/Bratenix/") {
            @Override
            public void onEvent(int event, String path)
            {
                // Events arrive on the observer's thread; the list, the adapter and the grid are
                // changed on the main thread, where the RecyclerView reads them.
                mHandler.post(() -> {
                    // A null path or a name not ending in "mp4" is ignored, so only names such as
                    // "clip.mp4" change this grid.
                    if(path==null || !path.endsWith("mp4"))
                    {
                        return;
                    }
                    // Repeated MODIFY events for one file while it is written add it once, because
                    // of the path scan below.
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
                            // New videos go to the top and the grid scrolls there.
                            downloadedItems.add(0, image);
                            mAdapter.notifyItemInserted(0);
                            listDownloaded.smoothScrollToPosition(0);
                            hideNoItems.run();
                        }
                    }
                    else if (event == FileObserver.DELETE)
                    {
                        DownloadedItem image=new DownloadedItem(Environment.getExternalStorageDirectory().toString() + "/Bratenix/"+ path);
                        // Removes the first entry with that path and reports its index, so only
                        // that cell animates out.
                        for(int i=0; i<downloadedItems.size();i++)
                            if(downloadedItems.get(i).getFilePath().equals(image.getFilePath()))
                            {
                                // Record is available
                                downloadedItems.remove(i);
                                mAdapter.notifyItemRemoved(i);
                                showNoItems.run();
                                break;
                            }
                    }

                });
            }
        };

        listDownloaded = view.findViewById(R.id.listDownloaded);
        listDownloaded.setLayoutManager(gridLayoutManager);
        listDownloaded.setHasFixedSize(true);
        // Up to 20 off-screen cells stay bound for scrolling back without a rebind.
        listDownloaded.setItemViewCacheSize(20);
        listDownloaded.setAdapter(mAdapter);
        // The listing is read before watching starts; after that only observer events change the
        // list.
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
     * Replaces the list with the folder's .mp4 files; it can run only once noDownloadedLayout is
     * set.
     */
    private void refresh(File folder) {
        // The suffix test is case-sensitive, so "A.MP4" is not listed.
        File[]  allDownloadedFiles = folder.listFiles((dir, name) -> name.endsWith(".mp4"));
        // A null listing means the folder is missing or unreadable; the existing items are kept.
        if(allDownloadedFiles==null)
        {
            if(downloadedItems.isEmpty())
                noDownloadedLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Descending String order of names, e.g. "b.mp4" before "a.mp4" and "v9.mp4" before
        // "v10.mp4".
        Arrays.sort(allDownloadedFiles, (file1, file2) -> (file2.getName()).compareTo(file1.getName()));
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
}
