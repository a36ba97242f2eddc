/*
 * Draws one staff of sheet music as a custom view: five staff lines, an optional clef, a key
 * signature, time numbers, notes with ledger lines and accidentals, and a highlight over one note.
 * Settings come from XML attributes in init and from the setters. onLayout works out all vertical
 * geometry from the view height, places the notes left to right, and turns the drawables into
 * bitmaps of matching size. onDraw only reads that state, so it relies on a layout having run, and
 * setters that change bitmaps or note positions request a new layout.
 */
package com.dalroto.sightread.views.musicsheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalroto.sightread.R;

import java.util.ArrayList;
import java.util.List;

public class SheetMusicView extends View {
    /**
     * Seven line positions are computed, but only the first five are drawn as the staff;
     * NUM_WHITE_AREA only sizes notePositions.
     */
    private final int NUM_POSSIBLE_BLACK_AREA = 7;
    private final int NUM_DEFINITE_BLACK_AREA = 5;
    private final int NUM_WHITE_AREA = 6;

    /**
     * Both fractions apply to the reduced height from onLayout, which is 38% of the content
     * height, not to the full view.
     */
    private final float PERCENT_HEIGHT_BLACK_AREA = 0.02f;
    private final float PERCENT_HEIGHT_WHITE_AREA = 0.14333333f;
    private final float PERCENT_NOTE_PADDING_LEFT = 0.2f;
    private final float PERCENT_NOTE_OVAL = 0.33f;

    private final int MAX_NUM_NOTES = 16;
    /**
     * Three spaces, used for the time-number font size and for the clef bitmap heights.
     */
    private final int NUM_WHITE_SPACES_LINE = 3;

    private Rect mRect;
    private Rect mMarkingRect;
    private Context mContext;
    private Paint mPaintMark;
    private Paint mTextPaint;
    private int mMarkColor;
    private float xTopLeft;
    private float height;
    private float width;
    private int markingNote = -1;
    private float keyHeight = 50;
    private float keyWidth = 50;
    private float fontSize = 20;
    /**
     * Gap added after each note's end and before the bar line; onLayout sets it to 0, so notes sit
     * edge to edge.
     */
    private float offset = 20;

    private int clef;
    private int beatsPerBar;
    private int timeSignature;
    /**
     * Top edge y of each of the seven horizontal lines, filled in by onLayout.
     */
    private List<Float> linePositions;
    /**
     * Holds one bitmap per entry of noteDataList at the same index, and is rebuilt only in
     * onLayout.
     */
    private List<Bitmap> noteBitmapList;
    float whiteAreaHeight;
    float blackLineHeight;
    private Paint musicBarBlack;
    /**
     * One y per staff step (line or space); index 7 is the middle line and each higher index is
     * half a step higher on the staff, so its y is smaller.
     */
    private float[] notePositions;
    private Bitmap treble;
    private Bitmap bass;
    private Bitmap sharp;
    private Bitmap flat;
    private List<NoteData> noteDataList;
    private KeyData keyData;
    private boolean showKey;
    private boolean showTiming;

    public SheetMusicView(Context context) {
        super(context);
        init(context, null);
    }

    public SheetMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    public SheetMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SheetMusicView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        mContext = context;
        xTopLeft = 0;
        height = 0;
        width = 0;
        mRect = new Rect();
        mMarkingRect = new Rect();

        musicBarBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
        musicBarBlack.setColor(Color.BLACK);

        mPaintMark = new Paint(Paint.ANTI_ALIAS_FLAG);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setStyle(Paint.Style.FILL);

        linePositions = new ArrayList<>();

        // The styleable indices 0 to 4 map to beatsPerBar, clef, mark colour, showTiming and
        // timeSignature, as read below.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SheetMusicView);
        mMarkColor = a.getColor(2, 0x400000FF);

        mPaintMark.setColor(mMarkColor);

        // onLayout and onDraw treat clef 1 as the ic_treble_clef drawable and 2 as ic_bass_clef; 0
        // draws no clef and changes the first-note position and the measured width.
        clef = a.getInteger(1 , 1);
        beatsPerBar = a.getInteger(0 , 4);
        timeSignature = a.getInteger(4 , 4);
        showTiming = a.getBoolean(3, false);

        // A TypedArray must be recycled after reading.
        a.recycle();

        noteBitmapList = new ArrayList<>();
        noteDataList = new ArrayList<>();

        markingNote = -1;
    }

    /**
     * Note positions and bitmaps are built only in onLayout, so new notes ask for a new layout.
     */
    public void setNotes(List<NoteData> noteDataList) {
        this.noteDataList = noteDataList;
        requestLayout();
        postInvalidate();
    }

    public void setKey(String key) {
        keyData = new KeyData(key);
        // Keys "C" and "a" hide the signature, but the KeyData is still kept because the time
        // numbers use its width.
        if (key.equals("C") || key.equals("a")) showKey = false;
        else showKey = true;
        // Only redraws; the first note's x depends on showKey and is recomputed only at the next
        // layout.
        postInvalidate();
    }

    public void setShowTiming(boolean showTiming) {
        // Neither redraws nor requests layout, so the change shows after the next layout and draw.
        this.showTiming = showTiming;
    }

    @Override
    public void onLayout (boolean changed, int left, int top, int right, int bottom) {
        width = right - left - this.getPaddingRight() - this.getPaddingLeft();
        height = bottom - top - this.getPaddingBottom() - this.getPaddingTop();
        xTopLeft = getPaddingLeft();
        // Keeps 38% of the content height. For example, 400 px of content gives 152, so
        // blackLineHeight is 3.04 and whiteAreaHeight is about 21.79.
        height = height - height * 0.62f;

        blackLineHeight = height * PERCENT_HEIGHT_BLACK_AREA;
        musicBarBlack.setStrokeWidth(blackLineHeight);

        whiteAreaHeight = height * PERCENT_HEIGHT_WHITE_AREA;
        // The top staff line sits five white areas plus one line thickness below the top, which
        // leaves room above the staff for high notes.
        float y = blackLineHeight + NUM_DEFINITE_BLACK_AREA * whiteAreaHeight;

        linePositions.clear();
        for (int i = 0; i < NUM_POSSIBLE_BLACK_AREA; i++) {
            linePositions.add(y);
            y += blackLineHeight + whiteAreaHeight;
        }

        notePositions = new float[NUM_POSSIBLE_BLACK_AREA + NUM_WHITE_AREA + 2];
        notePositions[7] = linePositions.get(2) + blackLineHeight / 2;
        // Walks upward from the middle line: each entry moves half a line plus half a space.
        for (int i = 8; i < notePositions.length; i++) {
            notePositions[i] = notePositions[i - 1] - blackLineHeight / 2 - whiteAreaHeight / 2;
        }
        // Walks downward from index 7 to 0 with the same half-step.
        for (int i = NUM_POSSIBLE_BLACK_AREA - 1; i >= 0; i--) {
            notePositions[i] = notePositions[i + 1] + blackLineHeight / 2 + whiteAreaHeight / 2;
        }

        // The font spans three spaces plus two lines, so each time number covers half the staff.
        fontSize = NUM_WHITE_SPACES_LINE * whiteAreaHeight + 2 * blackLineHeight;
        mTextPaint.setTextSize(fontSize);
        if (clef == 1) {
            // Treble height covers five lines and eight spaces, so it reaches above and below the
            // staff; bass covers five lines and four spaces.
            keyHeight = NUM_DEFINITE_BLACK_AREA * blackLineHeight + (NUM_WHITE_SPACES_LINE + 5) * whiteAreaHeight;
            keyWidth = 0.35f * keyHeight;
            treble = getBitmap(getContext(), R.drawable.ic_treble_clef, (int) keyWidth, (int) keyHeight);
        }
        else if (clef == 2) {
            keyHeight = NUM_DEFINITE_BLACK_AREA * blackLineHeight + (NUM_WHITE_SPACES_LINE + 1) * whiteAreaHeight;
            keyWidth = 0.67f * keyHeight;
            bass = getBitmap(getContext(), R.drawable.ic_bass_clef, (int) keyWidth, (int) keyHeight);
        }

        // Accidentals are four spaces tall and 30% as wide.
        sharp = getBitmap(getContext(), R.drawable.ic_sharp, (int) (4 * whiteAreaHeight * 0.3f), (int) (4 * whiteAreaHeight));
        flat = getBitmap(getContext(), R.drawable.ic_flat, (int) (4 * whiteAreaHeight * 0.3f), (int) (4 * whiteAreaHeight));

        // Each note image is eight staff steps tall and is centred on its pitch in onDraw.
        float noteHeight = (whiteAreaHeight + blackLineHeight) * 8;
        float noteWidth = noteHeight * 0.45f;

        // Without a setKey call, a C key with no signature is used, so getWidth can be called
        // below.
        if (keyData == null) {
            keyData = new KeyData("C");
            showKey = false;
        }
        offset = 0;
        noteBitmapList.clear();
        for (int i = 0; i < noteDataList.size(); i++) {
            noteDataList.get(i).setHeight(noteHeight);
            if (i == 0) {
                // The first note starts after the clef (1.5 key widths) or two spaces when there
                // is no clef, then after the time numbers and the key signature if shown; later
                // notes follow the previous note's end.
                float posX = 2 * whiteAreaHeight;
                if (this.clef != 0)
                    posX = 1.5f * keyWidth;
                if (showTiming)
                    posX+=fontSize;
                if (showKey)
                    posX = posX + keyData.getWidth(sharp.getWidth(), flat.getWidth()) + whiteAreaHeight;
                noteDataList.get(i).setPositionX(posX);
            }
            else
                noteDataList.get(i).setPositionX(offset + noteDataList.get(i - 1).getEnd());
            // Note bitmaps are built at the size above; a bitmap resource ignores that size (see
            // getBitmap).
            noteBitmapList.add(getBitmap(getContext(), noteDataList.get(i).getImage(), (int) noteWidth, (int) noteHeight));

        }

        // Places the fifth note after the fourth note's end plus offset, the same x where onDraw
        // draws the bar line.
        if (noteDataList.size() > 4) {
            noteDataList.get(4).setPositionX(noteDataList.get(3).getEnd() + 1.0f * offset);
        }
        for (int i = 5; i < noteDataList.size(); i++) {
            noteDataList.get(i).setPositionX(offset + noteDataList.get(i - 1).getEnd());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.v("[View name] onMeasure w", View.MeasureSpec.toString(widthMeasureSpec));
        Log.v("[View name] onMeasure h", View.MeasureSpec.toString(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        MeasureSpec.makeMeasureSpec((int) ((getMeasuredWidth() / MAX_NUM_NOTES) * 0.6f), MeasureSpec.EXACTLY);
        MeasureSpec.makeMeasureSpec((int) ((getMeasuredHeight() * PERCENT_HEIGHT_WHITE_AREA) * NUM_WHITE_SPACES_LINE), MeasureSpec.EXACTLY);
        // The width comes from the height alone and the width spec is ignored. For height 400, a
        // clef gives 200 + 800 + 100 = 1100, and no clef gives 800.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int doubleWidth = heightSize * 2;
        int clefWidth = heightSize / 2 + doubleWidth;
        Log.v("[View name] onMeasure #", "" + clefWidth);
        Log.v("[View name] onMeasure #", "" + heightSize * 3);
        if (this.clef != 0) {
            this.setMeasuredDimension(clefWidth + heightSize / 4, heightSize);
        }
        else
            this.setMeasuredDimension(doubleWidth, heightSize);
        Log.v("[View name] onMeasure w", View.MeasureSpec.toString(widthMeasureSpec));
    }

    /**
     * The highlight rectangle is computed in onDraw from the note's current positions, so only a
     * redraw is needed.
     */
    public void setMarkedNote(int mark) {
        markingNote = mark;
        postInvalidate();
    }

    /**
     * The clef bitmap is built only in onLayout, so a new clef asks for a new layout.
     */
    public void setClef(int clef) {
        this.clef = clef;
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0x00000000);

        for (int i = 0; i < NUM_DEFINITE_BLACK_AREA; i++) {
            mRect.left = 0;
            mRect.top = 50 + (i * 50);
            mRect.right = canvas.getWidth();
            mRect.bottom = mRect.top + 10;
            // Adding half the stroke makes each line's top edge fall on its linePositions value.
            float y1 = linePositions.get(i) + musicBarBlack.getStrokeWidth() / 2;
            canvas.drawLine(xTopLeft, y1, xTopLeft + width, y1, musicBarBlack);
        }

        float y2 = linePositions.get(0);

        float y3 = linePositions.get(4);

        float x1 = xTopLeft;
        float x2 = x1 + width;
        // The vertical lines at both ends run from the top line's position to the fifth line's
        // position.
        canvas.drawLine(x1, y2, x1, y3, musicBarBlack);
        canvas.drawLine(x2, y2, x2, y3, musicBarBlack);
        // A bar line is drawn after the fourth note only when a fifth note exists.
        if (noteDataList.size() > 4) {
            float x3 = noteDataList.get(3).getEnd() + offset;
            canvas.drawLine(x3, y2, noteDataList.get(3).getEnd() + offset, y3, musicBarBlack);
        }

        // The clef starts half a key width from the left and is centred on the middle line.
        if (clef == 1)
            canvas.drawBitmap(treble, keyWidth / 2, linePositions.get(2) - keyHeight / 2, null);
        else if (clef == 2)
            canvas.drawBitmap(bass, keyWidth / 2, linePositions.get(2) - keyHeight / 2, null);

        if (showKey) {
            List<Integer> positions = keyData.getPositions();
            // The signature starts at 1.75 key widths, and each accidental is centred on its
            // notePositions index and placed right of the one before.
            int x = (int) (keyWidth + keyWidth * 3f / 4);
            if (keyData.getSymbol() == KeyData.Symbol.FLAT)
                for (int i = 0; i < positions.size(); i++) {
                    canvas.drawBitmap(flat, x, notePositions[positions.get(i)] - flat.getHeight() / 2, null);
                    x += flat.getWidth();
                }
            else {
                for (int i = 0; i < positions.size(); i++) {
                    canvas.drawBitmap(sharp, x, notePositions[positions.get(i)] - sharp.getHeight() / 2, null);
                    x += sharp.getWidth();
                }
            }
        }
        for (int i = 0; i < noteDataList.size(); i++) {
            // Subtracting half the note height centres the image on the note's step y.
            canvas.drawBitmap(noteBitmapList.get(i), noteDataList.get(i).getPositionX(), notePositions[noteDataList.get(i).getNoteValue()] - noteDataList.get(i).getHeight() / 2, null);
            // A needsLine value of -2 means no ledger line; any other value is a step offset from
            // the note, and the line extends 10 px past both sides of the note.
            if (noteDataList.get(i).getNeedsLine() != -2) {
                y2 = notePositions[noteDataList.get(i).getNoteValue() + noteDataList.get(i).getNeedsLine()];
                float xStart = noteDataList.get(i).getPositionX();
                float xEnd = noteDataList.get(i).getEnd();
                canvas.drawLine(xStart - 10, y2, xEnd + 10, y2, musicBarBlack);
            }
            if (noteDataList.get(i).getNoteType() == NoteData.NoteType.SHARP) {
                float y5 = notePositions[noteDataList.get(i).getNoteValue()] - sharp.getHeight() / 2;
                // The sharp is drawn about half its width right of the note's left edge, using
                // integer division on the width; a flat sits at the left edge.
                float x4 = noteDataList.get(i).getPositionX() + sharp.getWidth() - sharp.getWidth() / 2;
                canvas.drawBitmap(sharp, x4, y5, null);
            }
            if (noteDataList.get(i).getNoteType() == NoteData.NoteType.FLAT) {
                float y4 = notePositions[noteDataList.get(i).getNoteValue()] - flat.getHeight() / 2;
                float x3 = noteDataList.get(i).getPositionX();
                canvas.drawBitmap(flat, x3, y4, null);
            }
        }

        if (showTiming) {
            // Both numbers sit right of two key widths plus the signature width, with baselines on
            // the middle line and the fifth line.
            canvas.drawText(beatsPerBar + "", 2 * this.keyWidth + keyData.getWidth(sharp.getWidth(), flat.getWidth()), linePositions.get(2), mTextPaint);
            canvas.drawText(timeSignature + "", 2 * this.keyWidth + keyData.getWidth(sharp.getWidth(), flat.getWidth()), linePositions.get(4), mTextPaint);
        }
        // -1, the default, turns the highlight off. Any other value must index an existing note.
        if (markingNote != -1) {
            // The highlight spans 3.5 spaces and 3 lines above and below the middle line, and runs
            // from the marked note's x to its end.
            mMarkingRect.top = (int) (linePositions.get(2) - 3.5f * whiteAreaHeight - 3f * blackLineHeight);
            mMarkingRect.bottom = (int) (linePositions.get(2) + 3.5f * whiteAreaHeight + 3f * blackLineHeight);
            mMarkingRect.left = (int) noteDataList.get(markingNote).getPositionX();
            mMarkingRect.right = (int) noteDataList.get(markingNote).getEnd();
            canvas.drawRect(mMarkingRect, mPaintMark);
        }
    }

    /**
     * Scales bm to fit within newW by newH while keeping its aspect ratio.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newW, int newH) {

        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), new RectF(0, 0, newW, newH), Matrix.ScaleToFit.CENTER);
        // create the scaled copy
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    }

    /**
     * Draws the vector stretched to exactly the requested size; Bitmap.createBitmap throws if
     * either size is zero or less.
     */
    private static Bitmap getBitmap(VectorDrawable vectorDrawable, int req_width, int req_height) {
        Bitmap bitmap = Bitmap.createBitmap(req_width, req_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * A BitmapDrawable is decoded at the resource's own size, ignoring the request; only a
     * VectorDrawable is drawn at the requested size, and any other type throws.
     */
    private static Bitmap getBitmap(Context context, int drawableId, int req_width, int req_height) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable) {
            return BitmapFactory.decodeResource(context.getResources(), drawableId);
        } else if (drawable instanceof VectorDrawable) {
            return getBitmap((VectorDrawable) drawable, req_width, req_height);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }
}
