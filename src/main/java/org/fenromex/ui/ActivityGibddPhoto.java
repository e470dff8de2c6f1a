/*
 * Shows the photos of one order in a ViewPager with a horizontal thumbnail list, opened at the
 * photo named by the "file_name" extra. onCreate asks PhotoStorage for the paths of "order_id",
 * keeps only files that exist, and feeds that one list to both adapters; thumbnail taps arrive
 * through onPhotoClick and move the pager. The save button copies the current page's bitmap into
 * the bitmap field and asks ImageSaver for a target, and the callback registered in
 * initResultLaunchers writes that stored bitmap. The share button sends the current photo file
 * through a FileProvider URI, renaming it to end in .png first.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fenromex.ui.activity.AnimationActivity;

import common.ImageSaver;
import common.PhotoListAdapter;
import common.PhotoPagerAdapter;
import common.PhotoStorage;
import common.PushFlags;
import app.core.StringUtils;

import org.fenromex.R;

public class ActivityGibddPhoto extends AnimationActivity implements PhotoListAdapter.OnPhotoClickListener {
    public ViewPager viewPager;
    public TextView numberText;
    public PhotoPagerAdapter pagerAdapter;
    public RecyclerView recyclerView;
    public PhotoListAdapter photoAdapter;
    /**
     * Application context set in onCreate; used for toasts, storage and the FileProvider URI.
     */
    public Context context;
    /**
     * Its callback reads bitmap, so bitmap must be set before this launcher is started.
     */
    public ActivityResultLauncher<Intent> saveLauncher;
    /**
     * Holds the image between the save click and the result callback.
     */
    public Bitmap bitmap;

    public void showMistakeMessage(){
        Toast.makeText(context, R.string.finesPhotoMistakeShow, Toast.LENGTH_LONG).show();
    }

    @Override
    public void initResultLaunchers() {
        super.initResultLaunchers();
        saveLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(isResultOk(result)){
                // Saves the bitmap captured at the most recent save click.
                ImageSaver.saveImage(ActivityGibddPhoto.this, result.a(), bitmap);
            }
        });
    }

    @Override
    public void onPhotoClick(int position) {
        // Positions at or past the pager's page count are ignored.
        if(position < pagerAdapter.getCount()){
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        numberText = (findViewById(R.id.tvPhotoNumber));
        setSupportActionBar(findViewById(R.id.my_awesome_toolbar));

        // Any exception from this action-bar call is swallowed so the screen still opens.
        try {
            getSupportActionBar().u(true);
        } catch (Exception ignored) {
            
        }
        context = getApplicationContext();

        viewPager = findViewById(R.id.vpPhoto);
        recyclerView = findViewById(R.id.rvPhoto);

        PhotoStorage fr = PhotoStorage.getInstance(context);
        List<String> photoNames = new ArrayList<>();
        int index = -1;

        String fileName = getIntent().getStringExtra("file_name");
        List<String> photoList = fr.getPhotoPaths(getIntent().getStringExtra("order_id"));
        // index is the photoNames position of the last existing path that ends with fileName. It
        // stays -1 when no path matches.
        if (photoList.size() > 0) {

            for (int i = 0; i < photoList.size(); i++) {
                String photoPath = photoList.get(i);
                // Missing files are dropped, so positions in photoNames can differ from photoList:
                // paths [a, b, c] with b missing give photoNames [a, c], and a match on c sets
                // index to 1.
                if (new File(photoPath).exists()) {
                    photoNames.add(photoPath);
                    if (photoPath.endsWith(fileName)) {
                        index = photoNames.size() - 1;
                    }
                }
            }
            // photoAdapter is created only in this branch.
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            photoAdapter = new PhotoListAdapter(context, this, photoNames);
            recyclerView.setAdapter(photoAdapter);
        } else {
            // With no stored paths the counter is set once to 1 of 1.
            numberText.setText(getString(R.string.PhotoSubTitle, 1, 1));
        }

        // Pager and thumbnails share photoNames, so a page position equals a thumbnail position.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), photoNames);
        viewPager.c(new ViewPager.i() {
            @Override
            public void b(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void i(int state) {
            }

            @Override
            public void j(int position) {
                // When j is called, the thumbnail selection and the counter follow the pager; the
                // counter is one-based, so page 0 of 3 reads 1 of 3.
                recyclerView.j1(position);
                photoAdapter.setSelectedPosition(position);
                numberText.setText(getString(R.string.PhotoSubTitle, position + 1, pagerAdapter.getCount()));
            }
        });
        viewPager.setAdapter(pagerAdapter);


        if (index != -1) {
            viewPager.setCurrentItem(index);
            // For index 0 the counter text is written directly here rather than left to j.
            if(index == 0) {
                numberText.setText(getString(R.string.PhotoSubTitle, 1, pagerAdapter.getCount()));
            }
            recyclerView.j1(index);
        }
        E();

        findViewById(R.id.layoutSaveImage).setOnClickListener(view -> {
            // Shows the error toast when the pager has no current page.
            if(pagerAdapter.getCurrentFragment() == null){
                showMistakeMessage();
                return;
            }
            bitmap = pagerAdapter.getCurrentFragment().getBitmap();
            // The current time in milliseconds is appended to the file name so repeated saves get
            // different names.
            ImageSaver.requestSave(ActivityGibddPhoto.this,"shtraf_photo_" + System.currentTimeMillis(), saveLauncher);
        });

        findViewById(R.id.layoutShare).setOnClickListener(view -> {
            // Requires a current page with a non-empty file path; otherwise the error toast is
            // shown.
            if(pagerAdapter.getCurrentFragment() != null && !StringUtils.isEmpty(pagerAdapter.getCurrentFragment().getFilePath())){
                File fileImage = new File(pagerAdapter.getCurrentFragment().getFilePath());
                // The file may have been renamed to .png by an earlier share
                if(!fileImage.exists() && new File(fileImage.getPath() + ".png").exists()){
                    fileImage = new File(fileImage.getPath() + ".png");
                }
                if(fileImage.exists() && fileImage.getParent() != null){

                    // Give the file a .png extension before sharing
                    if(!fileImage.getName().endsWith(".png")){
                        File newFile = new File(fileImage.getParent(), fileImage.getName() + ".png");
                        // After a successful rename the file is fetched again from PhotoStorage by
                        // its new name; if the rename fails, the original file is shared as is.
                        if(fileImage.renameTo(newFile)) {
                            fileImage = PhotoStorage.getInstance(context).getFile(fileImage.getName() + ".png");
                        }
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // getUriForFile throws IllegalArgumentException unless this authority matches
                    // a provider declared for the app that covers the file's directory.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                            "org.fenromex.provider",
                            fileImage));

                    // Wraps the send intent in a chooser titled with the share string plus a
                    // colon.
                    PushFlags.startActivitySafe(this, Intent.createChooser(shareIntent,
                            getString(R.string.share) + ":"));
                }
                else {
                    showMistakeMessage();
                }
            }
            else {
                showMistakeMessage();
            }
        });
    }
}
