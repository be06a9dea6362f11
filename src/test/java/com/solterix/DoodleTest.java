/*
 * Robolectric tests that drive the drawing activity through touches, tool buttons, menus and
 * dialogs, and then read back pixels of the sketchpad bitmap. They cover stroke colour and width,
 * the pens, the colour palette and custom colours, flood fill, the eraser, undo depth, and the
 * menu items for new, template and save. They also check the history rows that saving writes, and
 * the back-key exit. Each test builds a fresh activity in start, and the Host helpers used to
 * touch, open menus, press dialog buttons and idle the looper must be called in the order the UI
 * expects.
 */
package com.solterix;

import static com.solterix.Host.chooseItem;
import static com.solterix.Host.dialog;
import static com.solterix.Host.drag;
import static com.solterix.Host.idle;
import static com.solterix.Host.menu;
import static com.solterix.Host.press;
import static com.solterix.Host.touch;
import static com.solterix.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoodleTest {

    /**
     * The brush colour a fresh activity draws with, as the first stroke test shows.
     */
    static final int YELLOW = Color.rgb(251, 241, 30);
    ActivityController<Doodle> controller;
    Doodle doodle;
    Sketchpad pad;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(Doodle.class).setup();
        doodle = controller.get();
        pad = doodle.m_Sketchpad;
    }

    int pixel(int x, int y) {
        return pad.GetBitmap().getPixel(x, y);
    }

    /**
     * Tool buttons are pressed with a bare ACTION_DOWN at (5, 5), followed by idling the looper.
     */
    void tool(int id) {
        touch(doodle.findViewById(id), MotionEvent.ACTION_DOWN, 5, 5);
        idle();
    }

    @Test
    public void drawLeavesStrokeInColourAndWidth() {
        // The two seek bars are linked: setting the second moves the first to the same value.
        doodle.m_SeekBar2.setProgress(9);
        assertEquals(9, doodle.m_SeekBar1.getProgress());
        drag(pad, 20, 100, 200, 100);
        // The stroke along y = 100 covers y = 104 but not y = 108, which bounds its half-width.
        assertEquals(YELLOW, pixel(100, 100));
        assertEquals(YELLOW, pixel(100, 104));
        assertEquals(Color.WHITE, pixel(100, 108));
        assertEquals(Color.WHITE, pixel(100, 150));
        assertTrue(pad.IsDrawPannelChanged());
    }

    @Test
    public void pensGivePlainBlurredAndEmbossedStrokes() {
        tool(R.id.pen);
        // Opening the pen toolbar highlights the current pen's box by giving it a background.
        assertEquals(View.VISIBLE, doodle.findViewById(R.id.toolbar_pen).getVisibility());
        assertNotNull(doodle.m_penBox1.getBackground());
        assertNull(doodle.m_penBox2.getBackground());
        int[][] rows = new int[3][];
        int[] pens = {R.id.pen1, R.id.pen2, R.id.pen3};
        for (int i = 0; i < 3; i++) {
            tool(R.id.pen);
            tool(pens[i]);
            assertEquals(View.GONE, doodle.findViewById(R.id.toolbar_pen).getVisibility());
            drag(pad, 20, 40 + 80 * i, 200, 40 + 80 * i);
            rows[i] = new int[20];
            // Samples a 20-pixel vertical strip across each stroke, from y − 10 to y + 9, so the
            // three pens can be compared by their edge profiles.
            pad.GetBitmap().getPixels(rows[i], 0, 1, 100, 30 + 80 * i, 1, 20);
        }
        assertNotEquals(java.util.Arrays.toString(rows[0]), java.util.Arrays.toString(rows[1]));
        assertNotEquals(java.util.Arrays.toString(rows[0]), java.util.Arrays.toString(rows[2]));
        // Choosing the third pen leaves the mode value 4, and reopening the toolbar moves the
        // highlight to that pen.
        assertEquals(4, doodle.getPenMode());
        tool(R.id.pen);
        assertNotNull(doodle.m_penBox3.getBackground());
        assertNull(doodle.m_penBox1.getBackground());
    }

    /**
     * Draws the palette once into a scratch bitmap. Every palette test does this before touching
     * any cell.
     */
    void drawPalette() {
        ColorPalette palette = doodle.m_ColorPalette;
        palette.draw(new Canvas(Bitmap.createBitmap(palette.getWidth(), palette.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    void tapCell(int row, int column) {
        ColorPalette palette = doodle.m_ColorPalette;
        // The palette is a grid of 2 rows by 6 columns, and the touch goes to a cell centre.
        // Example: a width of 600 and column 3 give x = 3.5 × 100 = 350.
        float x = (column + 0.5f) * palette.getWidth() / 6, y = (row + 0.5f) * palette.getHeight() / 2;
        touch(palette, MotionEvent.ACTION_DOWN, x, y);
        touch(palette, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @Test
    public void paletteCellSetsColourAndCloses() {
        tool(R.id.color);
        assertEquals(View.VISIBLE, doodle.findViewById(R.id.toolbar_color).getVisibility());
        drawPalette();
        tapCell(1, 3);
        assertEquals(View.GONE, doodle.findViewById(R.id.toolbar_color).getVisibility());
        drag(pad, 20, 100, 200, 100);
        // Cell (1, 3) both sets this colour and hides the colour toolbar.
        assertEquals(Color.rgb(0, 76, 168), pixel(100, 100));
    }

    @Test
    public void paletteMadeInCodeDrawsAndPicks() {
        ColorPalette palette = new ColorPalette(doodle);
        palette.layout(0, 0, 600, 200);
        palette.draw(new Canvas(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888)));
        // At 600×200, (250, 50) falls in column 2 of row 0, the same cell that tapCell(0, 2) hits.
        touch(palette, MotionEvent.ACTION_DOWN, 250, 50);
        touch(palette, MotionEvent.ACTION_UP, 250, 50);
        assertEquals(Color.rgb(63, 212, 252), palette.GetColor());
    }

    @Test
    public void customColourOkSetsColourAndCellCancelKeepsIt() {
        tool(R.id.color);
        drawPalette();
        // Cell (1, 5) opens a custom-colour dialog instead of setting a colour at once.
        tapCell(1, 5);
        AlertDialog custom = dialog();
        View hue = custom.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        touch(hue, MotionEvent.ACTION_DOWN, 5, hue.getHeight() / 2f);
        touch(hue, MotionEvent.ACTION_UP, 5, hue.getHeight() / 2f);
        press(DialogInterface.BUTTON_POSITIVE);
        int chosen = doodle.m_ColorPalette.GetColor();
        assertNotEquals(Color.rgb(0, 167, 115), chosen);
        // OK stores the chosen colour into that cell as well as the pen colour.
        assertEquals(chosen, doodle.m_ColorPalette.m_nColors[1][5]);
        drag(pad, 20, 100, 200, 100);
        assertEquals(chosen, pixel(100, 100));

        tool(R.id.color);
        tapCell(0, 2);
        tool(R.id.color);
        tapCell(1, 5);
        // Cancelling the custom dialog keeps the cell's stored colour, and the pen still takes
        // that stored colour, replacing the one from cell (0, 2).
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(chosen, doodle.m_ColorPalette.m_nColors[1][5]);
        assertEquals(chosen, pad.getColor());
    }

    @Test
    public void fillStopsAtLines() {
        // A full-width line at y = 100 splits the canvas, so the fill above it must not leak
        // below.
        drag(pad, 0, 100, 319, 100);
        tool(R.id.spray);
        assertEquals(1, pad.m_nMode);
        touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
        touch(pad, MotionEvent.ACTION_UP, 50, 50);
        // The fill runs in the background behind a progress dialog, and the test waits for the
        // dialog to close before reading pixels.
        assertTrue(pad.m_progressDialog.isShowing());
        waitFor(() -> !pad.m_progressDialog.isShowing());
        assertEquals(YELLOW, pixel(50, 50));
        assertEquals(YELLOW, pixel(300, 10));
        assertEquals(Color.WHITE, pixel(50, 150));
        for (int x = 0; x < 320; x++) {
            assertEquals(YELLOW, pixel(x, 0));
        }
        for (int y = 0; y < 90; y++) {
            assertEquals(YELLOW, pixel(0, y));
        }
    }

    @Test
    public void fillTapOutsidePictureChangesNothing() {
        tool(R.id.spray);
        int height = pad.GetBitmap().getHeight();
        // A tap below the bitmap's last row still runs and closes the dialog, but leaves every
        // pixel as it was.
        touch(pad, MotionEvent.ACTION_DOWN, 10, height + 5);
        touch(pad, MotionEvent.ACTION_UP, 10, height + 5);
        waitFor(() -> !pad.m_progressDialog.isShowing());
        assertEquals(Color.WHITE, pixel(10, 10));
    }

    @Test
    public void eraserPaintsWhite() {
        drag(pad, 20, 100, 200, 100);
        tool(R.id.erase);
        assertEquals(View.VISIBLE, doodle.findViewById(R.id.toolbar_erase).getVisibility());
        drag(pad, 20, 100, 200, 100);
        assertEquals(Color.WHITE, pixel(100, 100));
    }

    @Test
    public void undoRestoresUpToTwoStrokes() {
        drag(pad, 20, 50, 200, 50);
        drag(pad, 20, 100, 200, 100);
        drag(pad, 20, 150, 200, 150);
        View undo = doodle.findViewById(R.id.undo);
        undo.performClick();
        // Undo goes back two strokes; the third undo leaves the first stroke in place.
        assertEquals(Color.WHITE, pixel(100, 150));
        assertEquals(YELLOW, pixel(100, 100));
        undo.performClick();
        assertEquals(Color.WHITE, pixel(100, 100));
        undo.performClick();
        assertEquals(YELLOW, pixel(100, 50));
        // Drawing still works after the undo steps are used up.
        drag(pad, 20, 150, 200, 150);
        assertEquals(YELLOW, pixel(100, 150));
    }

    @Test
    public void newBlankAsksWhenChangedAndSavesOnConfirm() {
        menu(doodle, "新建");
        // Item 0 of the new menu clears an unchanged canvas without asking.
        chooseItem(0);
        assertEquals(Color.WHITE, pixel(100, 100));

        drag(pad, 20, 100, 200, 100);
        menu(doodle, "新建");
        chooseItem(0);
        // For a changed canvas, the positive button saves to doodle0.png before clearing, and the
        // negative button discards without writing the next file name.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.WHITE, pixel(100, 100));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "doodle0.png").exists());

        drag(pad, 20, 100, 200, 100);
        menu(doodle, "新建");
        chooseItem(0);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.WHITE, pixel(100, 100));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "doodle1.png").exists());
    }

    @Test
    public void newFromGalleryAndCamera() throws Exception {
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(doodle.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        menu(doodle, "新建");
        chooseItem(1);
        Intent pick = shadowOf(doodle).getNextStartedActivity();
        // Item 1 starts ACTION_PICK and loads the returned URI. A 10×10 picture still colours
        // (100, 100), so it is scaled up to the canvas.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(doodle).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertEquals(Color.RED, pixel(100, 100));

        Bitmap blue = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        menu(doodle, "新建");
        chooseItem(2);
        Intent capture = shadowOf(doodle).getNextStartedActivity();
        // Item 2 expects the camera bitmap in the "data" extra.
        shadowOf(doodle).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", blue));
        idle();
        assertEquals(Color.BLUE, pixel(100, 100));
    }

    @Test
    public void newFromGalleryPictureOfCanvasSizeTakesStrokes() {
        drag(pad, 20, 100, 200, 100);
        menu(doodle, "保存");
        menu(doodle, "新建");
        chooseItem(1);
        File saved = new File(Environment.getExternalStorageDirectory(), "doodle0.png");
        shadowOf(doodle).receiveResult(shadowOf(doodle).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        idle();
        // Loading a saved picture of canvas size keeps its stroke, and new strokes can be drawn on
        // top of it.
        assertEquals(YELLOW, pixel(100, 100));
        drag(pad, 20, 200, 200, 200);
        assertEquals(YELLOW, pixel(100, 200));
    }

    @Test
    public void newWithoutPictureBackToasts() {
        menu(doodle, "新建");
        chooseItem(1);
        shadowOf(doodle).receiveResult(shadowOf(doodle).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled pick or capture shows the failure toast for that source.
        assertEquals("从相册导入相片失败", ShadowToast.getTextOfLatestToast());
        menu(doodle, "新建");
        chooseItem(2);
        shadowOf(doodle).receiveResult(shadowOf(doodle).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("从相机导入相片失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templateReplacesCanvas() {
        drag(pad, 20, 100, 200, 100);
        menu(doodle, "模板");
        // The template dialog lists 10 items. Choosing one replaces the canvas and clears the
        // changed flag, so the stroke is not kept.
        assertEquals(10, dialog().getListView().getCount());
        chooseItem(1);
        Bitmap bitmap = pad.GetBitmap();
        assertEquals(Color.BLACK, pixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        assertEquals(Color.WHITE, pixel(3, 3));
        assertFalse(pad.IsDrawPannelChanged());
    }

    @Test
    public void saveWritesFileAndHistoryRow() {
        drag(pad, 20, 100, 200, 100);
        menu(doodle, "保存");
        File file = new File(Environment.getExternalStorageDirectory(), "doodle0.png");
        assertEquals(YELLOW, BitmapFactory.decodeFile(file.getPath()).getPixel(100, 100));
        assertEquals("文件(doodle0.png)成功保存在SD卡根目录", ShadowToast.getTextOfLatestToast());
        Cursor cursor = HistoryDatabase.getInstance().getAllHistory();
        // Saving writes the PNG to the external storage root and adds a history row whose column 1
        // is the file name. It also clears the changed flag.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("doodle0.png", cursor.getString(1));
        assertFalse(pad.IsDrawPannelChanged());
    }

    @Test
    public void saveOfUntouchedCanvasOnlyToasts() {
        menu(doodle, "保存");
        // An untouched canvas only shows a toast: no row and no file are written.
        assertEquals("您尚未进行任何涂抹^-^", ShadowToast.getTextOfLatestToast());
        assertEquals(0, HistoryDatabase.getInstance().getAllHistory().getCount());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "doodle0.png").exists());
    }

    @Test
    public void backAsksThenFinishesAndClosesHistory() {
        doodle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // The back key asks first. The negative button keeps the activity, and the positive button
        // finishes it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(doodle.isFinishing());
        doodle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(doodle.isFinishing());
        // Destroying the activity closes the history database, so a later query throws
        // IllegalStateException.
        controller.pause().stop().destroy();
        try {
            HistoryDatabase.getInstance().getAllHistory();
            throw new AssertionError("history still open");
        } catch (IllegalStateException expected) {
        }
    }
}
