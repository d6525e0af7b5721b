/*
 * Turns markers of the form [img src=NAME/] in any text set on it into inline image spans built
 * from drawable resources. setText sends all text through getTextWithImages, which wraps it in a
 * Spannable and calls addImages. The image height and the RTL margin option come from XML
 * attributes read in the two-argument constructor. init picks the RTL ratio and enables marquee
 * scrolling.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ImageSpanWithMargin;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OpenSansUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsTextView extends AppCompatTextView {

    /**
     * Compiled lazily on the first addImages call and then shared by every instance.
     */
    private static Pattern refImg = null;
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * A dimension in pixels from the layout attributes. It stays 0 when unset, and then bitmaps
     * keep their decoded size.
     */
    private float imgHeight;
    /**
     * Either 0.86 in RTL mode or -1. It is used only when marginForRtl is set.
     */
    private float heightRatio;
    private boolean marginForRtl;

    public NewsTextView(Context context) {
        super(context);
        init();
    }

    public NewsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        OpenSansUtils.applyCustomFont(this, context, attrs);
        getImageSizeAtribute(context, attrs);
        init();
    }

    public NewsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        OpenSansUtils.applyCustomFont(this, context, attrs);
        init();
    }

    /**
     * Reads index 0 (image height) and index 1 (RTL margin flag) of the NewsTextView styleable. It
     * is called only from the two-argument constructor.
     */
    private void getImageSizeAtribute(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NewsTextView);
        imgHeight = typedArray.getDimension(0, 0);
        marginForRtl = typedArray.getBoolean(1, false);
    }

    private void init(){
        this.heightRatio = GameEngineController.isRtl() ? 0.86f : -1;

        // A repeat limit of -1 means the marquee repeats forever. Marquee scrolling needs the view
        // selected and single-line, so both are set here.
        if(getMarqueeRepeatLimit()==-1){
            setSelected(true);
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setSingleLine(true);
        }
    }

    public boolean addImages(Context context, Spannable spannable) {
        boolean hasImages = false;

        if (refImg == null) {
            // The \Q...\E blocks quote the literal parts, and group 1 captures the resource name.
            // For example, "[img src=ic_flag/]" yields "ic_flag".
            String refText = "\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E";
            refImg = Pattern.compile(refText);
        }

        Matcher matcher = refImg.matcher(spannable);

        while (matcher.find()) {
            boolean set = true;
            // Image spans that lie fully inside the match are removed so they can be replaced. A
            // span that reaches outside the match leaves this marker untouched. Running addImages
            // twice over the same text therefore replaces its own spans instead of stacking them.
            for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(),
                    ImageSpan.class)) {
                if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher
                        .end()) {
                    spannable.removeSpan(span);
                } else {
                    set = false;
                    break;
                }
            }
            if (set) {
                hasImages = true;

                String resname = spannable.subSequence(matcher.start(1), matcher.end(1))
                        .toString()
                        .trim();

                int id = context.getResources()
                        .getIdentifier(resname, "drawable", context.getPackageName());

                Bitmap bitmap;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                DisplayMetricsHelper displayMetricsHelper = GameEngineController.getDisplayMetrics();
                // A bitmap cached in DisplayMetricsHelper under the resource name is preferred.
                // Only a freshly decoded gems icon is scaled to a square 90% of the line height; a
                // line height of 40 gives 36x36.
                if (displayMetricsHelper.getBitmap(resname) != null) {
                    bitmap = displayMetricsHelper.getBitmap(resname);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);
                    if (resname.equals("ic_resources_gems")) {
                        // gems icon is scaled to the line height
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int)(0.9 * getLineHeight()), (int)(0.9 * getLineHeight()), false);
                    }
                }
                // Scaling keeps the aspect ratio. A 40x20 bitmap with an image height of 30
                // becomes 60x30.
                if(imgHeight>0f) {
                    int height = (int)(imgHeight);
                    int width = (int)((float) bitmap.getWidth()/bitmap.getHeight()*imgHeight);
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }

                // The span covers the whole marker, so the marker characters stay in the text but
                // are drawn as the image. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
                // outside the span.
                if(marginForRtl) {
                    spannable.setSpan(new ImageSpanWithMargin(context, bitmap, heightRatio),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new ImageSpanWithMargin(context, bitmap),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // True when at least one marker received a new span.
        return hasImages;
    }

    public Spannable getTextWithImages(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        addImages(context, spannable);
        return spannable;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The requested buffer type is ignored, and the text is always stored as SPANNABLE with
        // images applied.
        super.setText(getTextWithImages(getContext(), text), BufferType.SPANNABLE);
    }
}
