/*
 * Builds a gaze-driven on-screen keyboard as a tree of planes and turns gaze and trigger events
 * into edits of a text buffer. initView lays out 27 character keys and four function keys under
 * one container plane that getKeyBoardPlane returns. processLookingAt highlights the key under the
 * renderer's gaze and records it; processTrigger then acts on the function key looked at, or
 * appends the recorded key's character to input and hands the buffer to the EditablePage. Shift
 * and layout keys relabel the character keys on background threads, and a HandlerThread's looper
 * makes each relabeled glyph visible again.
 */
package com.dortenia.vr.setting.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.dortenia.vr.setting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.vr.renderer.VRRenderer;

public class KeyBoard {
    /**
     * Four layouts for the character keys, read by index in mNormalKeyList order: row one, row
     * two, row three, then space. Each needs at least as many entries as that list has keys (27);
     * the last entry is the full-width space for the space key.
     */
    private String[] array_bigletter = new String[]{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M", "　"};
    private String[] array_else = new String[]{"~", "±", "×", "÷", "$", "¥", "‘", "’", "{", "}", "\"", "!", "%", "&", "_", "[", "]", "…", "<", ">", "‰", "|", ",", ".", "、", "≈", "　"};
    private String[] array_letter = new String[]{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m", "　"};
    private String[] array_num = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "@", "#", "*", "÷", "+", "-", "=", "(", ")", "“", "”", "；", ":", "/", "\\", "?", "　"};

    /**
     * Depth shared by the backdrop and every key; a looked-at key moves 0.05 toward the viewer
     * from it.
     */
    public final double VIEW_Z = -3.1;
    private Plane mKeyBoardPlane;
    private Texture key_focused;
    private Texture key_normal;
    private VRRenderer mVRRenderer;
    private List<Key> mNormalKeyList;
    private EditablePage mEditPage;
    private Map<String, Key> mFunctionKeyMap;
    /**
     * Background plane of the key under gaze, or tmp when there is none; tmp is never added to any
     * key, so it matches no key and spares a null check.
     */
    private Plane mLastLooking;
    private Key mKeyLast;

    /**
     * Live text buffer; this same object is handed to updateEditText after every change.
     */
    public StringBuffer input = new StringBuffer("");
    private Plane tmp = new Plane();
    private List<Key> mAllKeyList;

    private HandlerThread mHandlerThread;
    private static final int CHAR_UPDATE_FINISHED = 1;
    private Handler mHandler;
    /**
     * Together the two flags pick the layout: neither set is lowercase, shift alone is capitals,
     * num alone is array_num, both set is array_else.
     */
    private boolean mIsShift;
    private boolean mIsNum;
    /**
     * Size codes read by Key.sizeChange; KEY_NORMAL keeps the 0.2 by 0.2 background, the others
     * widen it to 0.3, 0.4 and 1.8.
     */
    public static int KEY_NORMAL = 1;
    public static int KEY_SIZE2 = 2;
    public static int KEY_SIZE3 = 3;
    public static int KEY_SIZE4 = 4;

    public KeyBoard(VRRenderer vr, EditablePage editPage) {
        // mLastLooking starts at tmp so the equals test in processLookingAt has a non-null
        // receiver; the page is shown the empty buffer before any key is pressed.
        mLastLooking = tmp;
        mVRRenderer = vr;
        mEditPage = editPage;
        mNormalKeyList = new ArrayList<>();
        mFunctionKeyMap = new HashMap<>();
        createHandle();
        initView();
        mEditPage.updateEditText(input);
    }


    /**
     * Starts the HandlerThread only once, then binds a handler to its looper; the visibility
     * messages sent by Key.updateChar are handled on that thread.
     */
    private void createHandle() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("thumb");
            mHandlerThread.start();
        }
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only CHAR_UPDATE_FINISHED is handled; its obj is the word plane to show again,
                // and other codes are ignored.
                switch (msg.what) {
                    case CHAR_UPDATE_FINISHED:
                        ((Plane) msg.obj).setVisible(true);
                        break;
                }
            }
        };
    }

    /**
     * Each row advances one vector, and Vector3.add moves that vector in place and returns it, so
     * every key is placed one 0.27 step after the previous one.
     */
    public void initView() {
        mKeyBoardPlane = new Plane();
        mKeyBoardPlane.isContainer(true);
        key_normal = new Texture("key_background_plane", R.drawable.ic_button_normal);
        key_focused = new Texture("key_background_pressed_plane", R.drawable.ic_button_pressed);
        Plane mKBackGroundPlane = new Plane();
        Material material2 = new Material();
        try {
            material2.addTexture(new Texture("keyboard_plane", R.drawable.homeitembk_normal));
            material2.setColorInfluence(0);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mKBackGroundPlane.setMaterial(material2);
        // The backdrop is centered at y -0.7, 3.7 wide and 1.4 tall, spanning the four key rows
        // that run from y -0.28 down to -1.03.
        mKBackGroundPlane.setPosition(0, -0.7, VIEW_Z);
        mKBackGroundPlane.setTransparent(true);
        mKBackGroundPlane.setScale(3.7, 1.4, 0);
        mKeyBoardPlane.addChild(mKBackGroundPlane);

        String[] s_line1 = {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"};
        Vector3 v1 = new Vector3(-1.5, -0.28f, VIEW_Z);
        // Row one starts at x -1.5, so q lands at -1.23 and p, after ten steps of 0.27, at 1.2.
        for (int i = 0; i < s_line1.length; i++) {
            Key key = new Key(s_line1[i], v1.add(0.27, 0, 0), KEY_NORMAL);
            mNormalKeyList.add(key);
            mKeyBoardPlane.addChild(key.getKeyPlane());
        }
        String[] s_line2 = {"a", "s", "d", "f", "g", "h", "j", "k", "l"};
        Vector3 v2 = new Vector3(-1.4f, -0.53, VIEW_Z);
        for (int i = 0; i < s_line2.length; i++) {
            Key key = new Key(s_line2[i], v2.add(0.27, 0, 0), KEY_NORMAL);
            mNormalKeyList.add(key);
            mKeyBoardPlane.addChild(key.getKeyPlane());
        }
        Vector3 v3 = new Vector3(-1.5, -0.78, VIEW_Z);
        String[] s_line3 = {"z", "x", "c", "v", "b", "n", "m"};

        Key key_up = new Key("↑", v3.add(0.27, 0, 0), KEY_SIZE2);
        mFunctionKeyMap.put("key_up", key_up);
        // The discarded add widens the gap after the shift key: z lands at -1.12 + 0.27 = -0.85
        // instead of -0.96.
        v3.add(0.11f, 0, 0);
        mKeyBoardPlane.addChild(key_up.getKeyPlane());
        for (int i = 0; i < s_line3.length; i++) {
            Key key = new Key(s_line3[i], v3.add(0.27, 0, 0), KEY_NORMAL);
            mNormalKeyList.add(key);
            mKeyBoardPlane.addChild(key.getKeyPlane());
        }
        Key key_remove = new Key("◀", v3.add(0.27, 0, 0), KEY_SIZE2);
        mFunctionKeyMap.put("key_remove", key_remove);
        mKeyBoardPlane.addChild(key_remove.getKeyPlane());
        Vector3 v4 = new Vector3(-1.5, -1.03, VIEW_Z);
        Key key_Change = new Key("..123", v4.add(0.34, 0, 0), KEY_SIZE3);
        mFunctionKeyMap.put("key_Change", key_Change);
        mKeyBoardPlane.addChild(key_Change.getKeyPlane());
        // Skips 0.9 after the layout key at -1.16, putting space at 0.01 and hide, 1.2 further on,
        // at 1.21.
        v4.add(0.9f, 0, 0);
        Key key_space = new Key("　", v4.add(0.27, 0, 0), KEY_SIZE4);
        // Space is kept with the character keys, so layout changes relabel it and a trigger types
        // its label like a letter.
        mNormalKeyList.add(key_space);
        mKeyBoardPlane.addChild(key_space.getKeyPlane());
        Key key_hide = new Key("hide", v4.add(1.2, 0, 0), KEY_SIZE3);
        mFunctionKeyMap.put("key_hide", key_hide);
        mKeyBoardPlane.addChild(key_hide.getKeyPlane());

        // Character keys first, then function keys in HashMap order; both gaze loops walk this
        // list.
        mAllKeyList = new ArrayList<>();
        mAllKeyList.addAll(mNormalKeyList);
        mAllKeyList.addAll(mFunctionKeyMap.values());
    }

    public Plane getKeyBoardPlane() {
        return mKeyBoardPlane;
    }

    /**
     * First pass: if the recorded key is still under gaze nothing changes; otherwise it loses its
     * highlight. Second pass: the first gazed key is highlighted and recorded, while each key not
     * under gaze before it resets the record to tmp and null, so when no key is under gaze the
     * record ends empty.
     */
    public void processLookingAt() {
        for (Key key : mAllKeyList) {
            if (mLastLooking.equals(key.getBackGroundPlane())) {
                if (mVRRenderer.isLookingAtObject(key.getBackGroundPlane())) {
                    return;
                } else {
                    key.onNoLookAt();
                }
            }
        }

        for (Key key : mAllKeyList) {
            if (mVRRenderer.isLookingAtObject(key.getBackGroundPlane())) {
                if (!mLastLooking.equals(key.getBackGroundPlane())) {
                    mLastLooking = key.getBackGroundPlane();
                    mKeyLast = key;
                    key.onLookAt();
                    return;
                }
            } else {
                mLastLooking = tmp;
                mKeyLast = null;
            }
        }
    }

    public void processTrigger() {
        // Function keys are tested in the order shift, delete, layout, hide, each by a fresh gaze
        // check; only when none is looked at is the key recorded by processLookingAt typed, so
        // that method must run first for a character to be entered.
        if (mVRRenderer.isLookingAtObject(mFunctionKeyMap.get("key_up").getBackGroundPlane())) {
            Log.d("VRE", "processTrigger: " + mFunctionKeyMap.get("key_up").getChar());
            // Relabels the character keys on a new thread: from letters it toggles lowercase and
            // capitals, from the number layouts it toggles array_num and array_else, and flips
            // mIsShift after the loop.
            new Thread() {
                @Override
                public void run() {
                    if (mIsNum) {
                        if (mIsShift) {
                            int i = 0;
                            for (Key key : mNormalKeyList) {
                                key.updateChar(array_num[i++]);
                            }
                        } else {
                            int i = 0;
                            for (Key key : mNormalKeyList) {
                                key.updateChar(array_else[i++]);
                            }
                        }
                        mIsShift = !mIsShift;
                    } else {
                        if (mIsShift) {
                            int i = 0;
                            for (Key key : mNormalKeyList) {
                                key.updateChar(array_letter[i++]);
                            }
                        } else {
                            int i = 0;
                            for (Key key : mNormalKeyList) {
                                key.updateChar(array_bigletter[i++]);
                            }
                        }
                        mIsShift = !mIsShift;
                    }

                }
            }.start();
        } else if (mVRRenderer.isLookingAtObject(mFunctionKeyMap.get("key_remove").getBackGroundPlane())) {
            Log.d("VRE", "processTrigger: " + mFunctionKeyMap.get("key_remove").getChar());
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
                mEditPage.updateEditText(input);
            }
        } else if (mVRRenderer.isLookingAtObject(mFunctionKeyMap.get("key_Change").getBackGroundPlane())) {
            Log.d("VRE", "processTrigger: " + mFunctionKeyMap.get("key_Change").getChar());
            // Switches between letter and number layouts while keeping the shift state, pairing
            // lowercase with array_num and capitals with array_else; mIsNum flips after
            // relabeling.
            new Thread() {
                @Override
                public void run() {
                    if (mIsShift) {
                        if (mIsNum) {
                            int i = 0;
                            for (Key key : mNormalKeyList) {
                                key.updateChar(array_bigletter[i++]);
                            }
                        } else {
                            int i = 0;
                            for (Key key : mNormalKeyList) {
                                key.updateChar(array_else[i++]);
                            }
                        }
                        mIsNum = !mIsNum;
                    } else {
                        if (mIsNum) {
                            int i = 0;
                            for (Key key : mNormalKeyList) {
                                key.updateChar(array_letter[i++]);
                            }
                        } else {
                            int i = 0;
                            for (Key key : mNormalKeyList) {
                                key.updateChar(array_num[i++]);
                            }
                        }
                        mIsNum = !mIsNum;
                    }

                }
            }.start();
        } else if (mVRRenderer.isLookingAtObject(mFunctionKeyMap.get("key_hide").getBackGroundPlane())) {
            Log.d("VRE", "processTrigger: " + mFunctionKeyMap.get("key_hide").getChar());
            mEditPage.removeKeyBoard();
        } else {
            // mKeyLast is null when no key was under gaze at the last processLookingAt, so nothing
            // is typed.
            if (mKeyLast != null) {
                input.append(mKeyLast.getChar());
                mEditPage.updateEditText(input);
            }
        }


    }

    /**
     * One key: a container plane holding a background plane, which wears the shared normal or
     * focused texture, and a word plane whose material renders the label, both placed at v.
     */
    public class Key {
        private Plane mKeyPlane;
        private Plane mBackGroundPlane;
        private Plane mWordPlane;
        private boolean isLookingAt = false;
        private String s;
        private Vector3 v;
        public TextView wordText;
        private int size;

        public Key(String s, Vector3 v, int size) {
            this.s = s;
            this.v = v;
            this.size = size;
            initView();
            sizeChange();
        }

        public void initView() {
            mKeyPlane = new Plane();
            mKeyPlane.isContainer(true);
            mBackGroundPlane = new Plane();
            Material mBackGround = new Material();
            try {
                mBackGround.addTexture(key_normal);
                mBackGround.setColorInfluence(0);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }

            mBackGroundPlane.setMaterial(mBackGround);
            mBackGroundPlane.setPosition(v);
            mBackGroundPlane.setTransparent(true);
            mBackGroundPlane.setScale(0.2, 0.2, 0);
            mKeyPlane.addChild(mBackGroundPlane);

            mWordPlane = new Plane(0.3f, 0.3f, 1, 1);
            mWordPlane.setTransparent(true);
            wordText = new TextView();
            wordText.setTextConfig(Color.BLACK, 13, 30, 30);
            wordText.updateTextString(s);
            wordText.setColorInfluence(0);
            mWordPlane.setMaterial(wordText);
            mWordPlane.setPosition(v);
            mKeyPlane.addChild(mWordPlane);
        }

        public void sizeChange() {
            if (size == KEY_SIZE2) {
                mBackGroundPlane.setScale(0.3, 0.2, 0);
            } else if (size == KEY_SIZE3) {
                mBackGroundPlane.setScale(0.4, 0.2, 0);
            } else if (size == KEY_SIZE4) {
                mBackGroundPlane.setScale(1.8, 0.2, 0);
            }
        }

        public Plane getKeyPlane() {
            return mKeyPlane;
        }

        public Plane getBackGroundPlane() {
            return mBackGroundPlane;
        }

        /**
         * Guarded by isLookingAt so repeated calls neither stack the 0.05 forward shift nor add
         * key_focused twice; onNoLookAt undoes both.
         */
        public void onLookAt() {
            if (!isLookingAt) {
                isLookingAt = true;
                try {
                    Vector3 v = mKeyPlane.getPosition();
                    v.add(0, 0, 0.05);
                    mKeyPlane.setPosition(v);
                    mBackGroundPlane.getMaterial().removeTexture(key_normal);
                    mBackGroundPlane.getMaterial().addTexture(key_focused);
                } catch (ATexture.TextureException e) {
                    e.printStackTrace();
                }
            }

        }

        public void onNoLookAt() {
            if (isLookingAt) {
                isLookingAt = false;
                try {
                    Vector3 v = mKeyPlane.getPosition();
                    v.add(0, 0, -0.05);
                    mKeyPlane.setPosition(v);
                    mBackGroundPlane.getMaterial().removeTexture(key_focused);
                    mBackGroundPlane.getMaterial().addTexture(key_normal);
                } catch (ATexture.TextureException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Stores the new label at once so getChar returns it; then, on its own thread, hides the
         * word plane, redraws the label, waits 100 ms and asks the handler thread to show the
         * plane again.
         */
        public void updateChar(String s) {
            this.s = s;
            new Thread() {
                @Override
                public void run() {
                    mWordPlane.setVisible(false);
                    wordText.resetTexture(s);
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {

                    }
                    Message msg = new Message();
                    msg.what = CHAR_UPDATE_FINISHED;
                    msg.obj = mWordPlane;
                    mHandler.sendMessage(msg);
                }
            }.start();
        }

        public String getChar() {
            return s;
        }
    }

    /**
     * Implemented by the page that hosts the keyboard: updateEditText receives the live input
     * buffer after each change, and the hide key calls removeKeyBoard.
     */
    public interface EditablePage {
        public void updateEditText(StringBuffer input);

        public void removeKeyBoard();
    }

}
