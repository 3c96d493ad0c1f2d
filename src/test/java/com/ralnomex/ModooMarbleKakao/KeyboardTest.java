/*
 * Checks the soft-keyboard paths between JNIGateway, the cocos2d-x views and native code. The
 * cases cover the F3KeyboardExtraUI bar held in Cocos2dxGLSurfaceView.mKeyboardExtraUI, typed text
 * sent to the game, keyboard height reports, the edit box's text and cursor, back keys, and a
 * KeyboardExtraEditUI strip attached by hand. Native traffic is read with calls() under the three
 * names kept as constants. NativeCalls.reset() is called mid-test, so only the calls of the step
 * under check are counted.
 */
package com.ralnomex.ModooMarbleKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;

import kr.co.seltetro.f3render.support.F3KeyboardExtraUI;
import kr.co.seltetro.utils.JNIGateway;

import nativeside.NativeCalls;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;
import org.junit.Test;

public class KeyboardTest extends AppTestBase {
    /**
     * These must match the recorded "Class.method" names exactly, spelling included, such as
     * nativeKeyboardHight; otherwise calls() finds nothing.
     */
    private static final String HIDE = "JNIGateway.nativeKeyboardHide";
    private static final String SET_TEXT = "JNIGateway.NativeSetText";
    private static final String HEIGHT = "JNIGateway.nativeKeyboardHight";

    @Test
    public void extraBarShowsCaptionsAndRemovingItHidesTheKeyboard() {
        launch(null);
        JNIGateway.AddKeyboardExtraEditUI("text", 20, false, "Send", "Say something");
        idle();
        // The bar comes from a static field of the GL view, so every bar added in the process is
        // reached through this one field.
        F3KeyboardExtraUI bar = Cocos2dxGLSurfaceView.mKeyboardExtraUI;
        assertEquals("Send", bar.getInputBtn().getText().toString());
        assertEquals("Say something", bar.getEditText().getHint().toString());
        // The bar's layout is a direct child of the activity's android.R.id.content view.
        assertSame(content(), bar.getLayout().getParent());
        assertEquals(View.VISIBLE, bar.getLayout().getVisibility());

        JNIGateway.RemoveKeyboardExtraEditUI();
        idle();
        // RemoveKeyboardExtraEditUI keeps the layout but makes it invisible, and sends one hide
        // with no arguments.
        assertEquals(View.INVISIBLE, bar.getLayout().getVisibility());
        assertEquals(List.of(args()), calls(HIDE));
    }

    @Test
    public void typedTextGoesToTheGameByInputButtonOrDoneAndTheBarCloses() {
        launch(null);
        JNIGateway.AddKeyboardExtraEditUI("text", 20, false, "Send", "");
        idle();
        F3KeyboardExtraUI bar = Cocos2dxGLSurfaceView.mKeyboardExtraUI;
        // Resetting here keeps the calls made while the bar opened out of the counts below.
        NativeCalls.reset();
        bar.getEditText().setText("GG well played 42");
        bar.getInputBtn().performClick();
        idle();
        // the text goes by the GL thread, the hide straight from the UI thread
        assertEquals(List.of(args("GG well played 42")), calls(SET_TEXT));
        assertEquals(1, calls(HIDE).size());
        // After sending, the bar drops its layout altogether, unlike RemoveKeyboardExtraEditUI,
        // which only hides it.
        assertNull(bar.getLayout());

        // The second round keeps using the bar reference taken above, and checks that the Done
        // editor action behaves like the input button.
        JNIGateway.AddKeyboardExtraEditUI("text", 20, false, "Send", "");
        idle();
        NativeCalls.reset();
        bar.getEditText().setText("gl");
        bar.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(List.of(args("gl")), calls(SET_TEXT));
        assertEquals(1, calls(HIDE).size());
    }

    @Test
    public void keyboardHeightFromTheEngineReachesNative() {
        launch(null);
        // The static height is zeroed, so the first report is a change from 0.
        ModooMarbleKakao.softkeyboard_height = 0;
        View frame = (View) activity.getGLSurfaceView().getParent();
        // The GL view's parent frame is laid out at full size first, then at 400 high. The 720 -
        // 400 = 320 px difference reaches native as 320f.
        frame.layout(0, 0, 1280, 720);
        frame.layout(0, 0, 1280, 400);
        idle();
        assertEquals(List.of(args(320f)), calls(HEIGHT));
        // the same height again is not sent; CalcKeyboardhight sends the current one
        activity.setSoftKeyboardHeight(320);
        JNIGateway.CalcKeyboardhight();
        // Back at 720, the difference is 0 and is sent as 0f. The list therefore holds the layout
        // report, the CalcKeyboardhight report and this one; setSoftKeyboardHeight(320) itself
        // adds nothing.
        frame.layout(0, 0, 1280, 720);
        idle();
        assertEquals(List.of(args(320f), args(320f), args(0f)), calls(HEIGHT));
    }

    @Test
    public void refreshImeFocusPutsTextWithCursorAtItsEnd() {
        launch(null);
        // The text is replaced, and both selection ends land at its length: 5 for "hello".
        JNIGateway.refreshImeFocus("hello");
        idle();
        Cocos2dxEditBox box = activity.getGLSurfaceView().getCocos2dxEditText();
        assertEquals("hello", box.getText().toString());
        assertEquals(5, box.getSelectionStart());
        assertEquals(5, box.getSelectionEnd());
    }

    @Test
    public void backKeysOfTheBarAndTheEditBoxHideTheKeyboard() {
        launch(null);
        JNIGateway.AddKeyboardExtraEditUI("text", 20, false, "OK", "");
        idle();
        F3KeyboardExtraUI bar = Cocos2dxGLSurfaceView.mKeyboardExtraUI;
        ViewGroup layout = bar.getLayout();
        EditText barEdit = bar.getEditText();
        // A back DOWN alone sends nothing. The hide is sent on UP, once, and it also detaches the
        // layout from its parent.
        barEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(0, calls(HIDE).size());
        barEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(1, calls(HIDE).size());
        assertNull(layout.getParent());
        assertNull(bar.getLayout());
        // removing a bar that is gone already tells nobody
        bar.destroyLayout();
        idle();
        assertEquals(1, calls(HIDE).size());

        NativeCalls.reset();
        // The game's own edit box handles back before the IME through dispatchKeyEventPreIme and
        // sends one hide. The activity still consumes a back key-down afterwards, returning true.
        Cocos2dxEditBox box = activity.getGLSurfaceView().getCocos2dxEditText();
        box.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(1, calls(HIDE).size());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void entryStripKeepsTheGameEditTextFromTouchFocusAndEnterSendsOnce() {
        launch(null);
        // The strip is built and attached directly with the GL view and its ResizeLayout parent,
        // without going through JNIGateway.
        KeyboardExtraEditUI strip = new KeyboardExtraEditUI();
        strip.init(activity, activity.getGLSurfaceView(), (ResizeLayout) activity.getGLSurfaceView().getParent());
        strip.show("", 20, true, "OK", "");
        idle();
        // While the strip is shown, touch cannot give focus to the game's edit text.
        assertFalse(activity.getGLSurfaceView().getCocos2dxEditText().isFocusableInTouchMode());

        NativeCalls.reset();
        Cocos2dxEditBox box = strip._getUIEdit();
        box.setText("abc");
        // Enter is pressed as a full down and up pair. The text goes to native once with a newline
        // added ("abc" becomes "abc\n"), and the box is emptied.
        box.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(List.of(args("abc\n")), calls(SET_TEXT));
        assertEquals("", box.getText().toString());
        // m_bKeepKeyBoard is static, so it is set back to false after hiding, keeping its state
        // out of other tests.
        strip.hide();
        KeyboardExtraEditUI.m_bKeepKeyBoard = false;
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }
}
