/*
 * Robolectric tests for the history list that saving fills, and for the picture viewer opened from
 * it. The drawing activity starts the history activity for a result. The test builds that
 * activity, clicks a row, presses a button of the action dialog, and hands the result back by
 * hand. In that dialog, positive edits, negative deletes and neutral opens the viewer. The checks
 * cover row order and contents, reuse of recycled rows, editing with and without unsaved changes,
 * deleting, and zooming and panning in the viewer.
 */
package com.solterix;

import static com.solterix.Host.drag;
import static com.solterix.Host.idle;
import static com.solterix.Host.menu;
import static com.solterix.Host.next;
import static com.solterix.Host.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.zoom.ImageZoomView;

import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    static final int YELLOW = DoodleTest.YELLOW;
    Doodle doodle;
    Sketchpad pad;
    Intent historyIntent;
    History history;
    ListView list;

    @Before
    public void start() {
        doodle = Robolectric.buildActivity(Doodle.class).setup().get();
        pad = doodle.m_Sketchpad;
    }

    /** doodle0.png has a line at y 50, doodle1.png one at y 200. */
    void saveTwo() {
        // Item 0 of the new menu clears the canvas between the two saves, so the second file lacks
        // the first line.
        drag(pad, 20, 50, 200, 50);
        menu(doodle, "保存");
        menu(doodle, "新建");
        Host.chooseItem(0);
        drag(pad, 20, 200, 200, 200);
        menu(doodle, "保存");
    }

    void openHistory() {
        menu(doodle, "历史");
        // The start intent is kept so that returnToDoodle can deliver the result to the request
        // that started the activity.
        historyIntent = shadowOf(doodle).peekNextStartedActivityForResult().intent;
        history = next(doodle);
        list = history.findViewById(android.R.id.list);
        idle();
    }

    String name(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    void chooseRow(int row, int button) {
        // A row click opens the action dialog, and press then chooses the action by its button.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        idle();
        press(button);
    }

    void returnToDoodle() {
        // The history activity's result code and intent are handed to the drawing activity by the
        // test, since nothing passes them on in this setup.
        shadowOf(doodle).receiveResult(historyIntent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        idle();
    }

    @Test
    public void listShowsSavedPicturesNewestFirstAndBackKeepsCanvas() {
        saveTwo();
        openHistory();
        assertEquals(View.GONE, history.findViewById(R.id.emptylayout).getVisibility());
        assertEquals(2, list.getChildCount());
        // Rows list the newest save first.
        assertEquals("doodle1.png", name(0));
        assertEquals("doodle0.png", name(1));
        View row = list.getChildAt(1);
        assertTrue(((TextView) row.findViewById(R.id.createTime)).getText().toString().matches("创建时间:\\d{4}-.*"));
        assertTrue(((TextView) row.findViewById(R.id.modifyTime)).getText().toString().matches("修改时间:\\d{4}-.*"));
        Bitmap thumb = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.contactIcon)).getDrawable()).getBitmap();
        // Row thumbnails are 70 pixels wide.
        assertEquals(70, thumb.getWidth());

        history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(history.isFinishing());
        returnToDoodle();
        // Leaving with back returns no picture, so the doodle1 canvas with its line at y = 200
        // stays.
        assertEquals(YELLOW, pad.GetBitmap().getPixel(100, 200));
    }

    @Test
    public void rowReusedForAnotherPictureShowsAndEditsThatPicture() {
        saveTwo();
        openHistory();
        // The view of row 0 is passed as convertView for position 1. It must show and open
        // doodle0, not the picture of the row it first displayed.
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("doodle0.png", ((TextView) row.findViewById(R.id.name)).getText().toString());
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        returnToDoodle();
        assertEquals(YELLOW, pad.GetBitmap().getPixel(100, 50));
        assertEquals(Color.WHITE, pad.GetBitmap().getPixel(100, 200));
    }

    @Test
    public void emptyHistoryShowsPlaceholder() {
        openHistory();
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptylayout).getVisibility());
        // With no history, the placeholder shows and the list is hidden.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void editOpensPictureAndSaveWritesOverIt() throws Exception {
        saveTwo();
        openHistory();
        chooseRow(1, DialogInterface.BUTTON_POSITIVE);
        returnToDoodle();
        assertEquals(YELLOW, pad.GetBitmap().getPixel(100, 50));
        assertEquals(Color.WHITE, pad.GetBitmap().getPixel(100, 200));

        drag(pad, 20, 120, 200, 120);
        // Saving an edited picture writes over doodle0.png rather than creating a new name.
        menu(doodle, "保存");
        Bitmap file = BitmapFactory.decodeStream(new FileInputStream(Environment.getExternalStorageDirectory() + "/doodle0.png"));
        assertEquals(YELLOW, file.getPixel(100, 120));
        Cursor cursor = HistoryDatabase.getInstance().getAllHistory();
        // The row count stays 2, and the re-saved row comes last with its blob (column 2) holding
        // the new image.
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals("doodle0.png", cursor.getString(1));
        byte[] image = cursor.getBlob(2);
        assertEquals(YELLOW, BitmapFactory.decodeByteArray(image, 0, image.length).getPixel(100, 120));
    }

    @Test
    public void editAsksFirstAboutUnsavedChanges() {
        saveTwo();
        drag(pad, 20, 300, 200, 300);
        openHistory();
        chooseRow(0, DialogInterface.BUTTON_POSITIVE);
        returnToDoodle();
        // Unsaved strokes trigger a question when the edit result comes back. The negative button
        // discards them without adding a row.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(YELLOW, pad.GetBitmap().getPixel(100, 200));
        assertEquals(Color.WHITE, pad.GetBitmap().getPixel(100, 300));
        assertEquals(2, HistoryDatabase.getInstance().getAllHistory().getCount());

        drag(pad, 20, 300, 200, 300);
        openHistory();
        chooseRow(1, DialogInterface.BUTTON_POSITIVE);
        returnToDoodle();
        // The positive button saves the open picture back to doodle1.png, then loads doodle0.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(YELLOW, pad.GetBitmap().getPixel(100, 50));
        Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/doodle1.png");
        assertEquals(YELLOW, saved.getPixel(100, 300));
    }

    @Test
    public void deleteRemovesRowAndOtherRowKeepsItsOwn() {
        saveTwo();
        openHistory();
        chooseRow(0, DialogInterface.BUTTON_NEGATIVE);
        // Delete reports success in a dialog, and after OK the list keeps only the other row,
        // which still opens its own picture.
        assertEquals("删除历史记录成功", shadowOf(Host.dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getChildCount());
        assertEquals("doodle0.png", name(0));
        chooseRow(0, DialogInterface.BUTTON_POSITIVE);
        returnToDoodle();
        assertEquals(YELLOW, pad.GetBitmap().getPixel(100, 50));
    }

    @Test
    public void deleteOfRowAlreadyGoneSaysItFailed() {
        saveTwo();
        openHistory();
        // Removing the row first makes the delete action report failure.
        HistoryDatabase.getInstance().DeleteHistory("doodle1.png");
        chooseRow(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("删除历史记录失败", shadowOf(Host.dialog()).getMessage().toString());
    }

    Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void viewerShowsZoomsAndPansPicture() {
        saveTwo();
        openHistory();
        chooseRow(0, DialogInterface.BUTTON_NEUTRAL);
        // The viewer action sets no "history" extra, so the drawing activity receives no picture
        // to edit.
        assertNull(shadowOf(history).getResultIntent().getSerializableExtra("history"));
        ImageZoom viewer = next(history);
        ImageZoomView view = viewer.findViewById(R.id.zoomview);
        ViewGroup controls = viewer.findViewById(R.id.zoomCtrl);
        Bitmap fitted = render(view);
        // The picture is 320×345 and is fitted into the view. The line at y = 200 therefore lies
        // (200 − 172.5) × scale below the view's centre.
        float scale = Math.min(view.getWidth() / 320f, view.getHeight() / 345f);
        assertEquals(YELLOW, fitted.getPixel(view.getWidth() / 2, (int) (view.getHeight() / 2 + (200 - 172.5f) * scale)));
        // Control 1 zooms in and control 0 zooms out. One of each brings back the fitted image.
        controls.getChildAt(1).performClick();
        assertFalse(render(view).sameAs(fitted));
        controls.getChildAt(0).performClick();
        assertTrue(render(view).sameAs(fitted));
        for (int i = 0; i < 3; i++) {
            controls.getChildAt(0).performClick();
        }
        Bitmap smallest = render(view);
        assertFalse(smallest.sameAs(fitted));
        // After three more zoom-outs a further click changes nothing, so zoom has a lower bound.
        controls.getChildAt(0).performClick();
        assertTrue(render(view).sameAs(smallest));
        // Dragging pans the zoomed-out image.
        drag(view, 100, 100, 150, 100);
        assertFalse(render(view).sameAs(smallest));
    }

    @Test
    public void viewerWithoutPictureCloses() {
        // The viewer closes at once when it is started without a picture.
        assertTrue(Robolectric.buildActivity(ImageZoom.class).setup().get().isFinishing());
    }
}
