package com.baidu.netdisk.ui;

import static com.baidu.netdisk.ui.FilesUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk_sony.R;
import com.yi.widget.GridCheckableLayout;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The category views of the main screen. A class of its own: the thumbnail loader's thread pool
 * lives once per process, and Robolectric ends the application (onTerminate closes the pool) after
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNetdiskCategoryTest {
    private final FilesUser user = new FilesUser();

    @After
    public void closeScreens() {
        user.closeScreens();
    }

    @Test
    public void theCategoryButtonShowsThePicturesInPictureCells() throws Exception {
        MyNetdiskActivity main = user.signInWithFiles("cfiles");
        menu(main, MENU_VIEW_MODE);
        main.findViewById(R.id.right_category).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        StartApp.show(main);
        assertEquals(3, MyNetdiskActivity.getCurrentCategory());
        assertEquals(List.of("cat.png"), names(main));
        assertEquals(main.getString(R.string.type_pic), title(main));
        // The picture cell has no title and shows the server's thumbnail of the red picture.
        GridCheckableLayout cell = (GridCheckableLayout) main.mSw.getGridView().getChildAt(0);
        assertTrue(cell.isTitleGone());
        assertRed(cell.mThumbnail);
        // A long press selects the picture; Cancel ends the selection.
        longPress(main, "cat.png");
        StartApp.show(main);
        assertTrue(((GridCheckableLayout) main.mSw.getGridView().getChildAt(0)).isChecked());
        assertEquals(main.getString(R.string.selected_file_to_edit, 1),
                ((TextView) main.findViewById(R.id.item_selected_title)).getText().toString());
        // A second long press keeps it selected once, so one tap clears it.
        longPress(main, "cat.png");
        tap(main, "cat.png");
        assertFalse(main.mSw.getGridView().hasCheckId(0));
        assertEquals(0, main.getSelectedItems().size());
        main.findViewById(R.id.quit_edit_mode_left_label).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_box).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_root).getVisibility());

        // Documents are found in every folder; Back returns to the folders.
        main.findViewById(R.id.right_category).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        StartApp.settle();
        assertEquals(List.of("deep.txt", "notes.txt"), names(main));
        main.onBackPressed();
        StartApp.settle();
        assertEquals(0, MyNetdiskActivity.getCurrentCategory());
        assertEquals(List.of("Docs", "Photos", "cat.png", "notes.txt"), names(main));
    }
}
