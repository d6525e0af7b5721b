/*
 * Full-screen dialog where the player picks a country, sees its emblem, parameters and available
 * fossil resources, and confirms to restart the game with it. A country can be chosen from the
 * spinner or by touching the left or right screen edge. Both paths go through countrySelected,
 * which moves the adapter's current position and then refreshes the parameter table, resource row,
 * emblem and map triangle. The shared preference FirstLoadGameSelectCountry sets the mode. While
 * it is false, the dialog cannot be cancelled and the Yes button restarts at once. Once it is
 * true, the dialog can be closed, is dismissed on pause, and confirming goes through a warning and
 * a check against premium or gold status and the free country list. Creating the view stops the
 * calendar, and destroying it restores the saved speed and resumes the game.
 */
package com.garvavo.alternativehistory20tgcentury.premium.dialogs;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstants;
import com.garvavo.alternativehistory20tgcentury.premium.CountryConstantsTwo;
import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.activities.BaseActivity;
import com.garvavo.alternativehistory20tgcentury.premium.activities.MainActivity;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryParametersAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.CountryResourcesAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.PlayerCountrySelectAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.TimerController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.EventType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.FossilBuildingType;
import com.garvavo.alternativehistory20tgcentury.premium.models.PlayerCountry;
import com.garvavo.alternativehistory20tgcentury.premium.utils.BundleUtil;
import com.garvavo.alternativehistory20tgcentury.premium.utils.DisplayMetricsHelper;
import com.garvavo.alternativehistory20tgcentury.premium.utils.EqualSpaceItemDecoration;
import com.garvavo.alternativehistory20tgcentury.premium.utils.GlideRequestListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OnOneClickListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.ResByName;
import com.garvavo.alternativehistory20tgcentury.premium.utils.StorageListener;
import com.garvavo.alternativehistory20tgcentury.premium.utils.UpdatesListener;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.SpinnerWithHeader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class PlayerCountrySelectDialog extends BaseFullScreenDialog {
    /**
     * Per-stage values for animationRunnable: the alpha drop per stage, the milliseconds between
     * frames, the last stage shown before the pause, and the pixels each horizontal and vertical
     * margin shrinks per stage.
     */
    private static final float ANIMATION_DELTA_ALPHA = 0.08f;
    private static final byte ANIMATION_SPEED = 25;
    private static final byte ANIMATION_STEPS = 10;
    private static final byte ANIMATION_DELTA_X = 10;
    private static final byte ANIMATION_DELTA_Y = 5;

    private SpinnerWithHeader countriesSpinner;
    private PlayerCountrySelectAdapter countriesAdapter;
    private OpenSansButton noButton;
    private OpenSansButton yesButton;
    private CountryParametersAdapter parametersAdapter;
    private CountryResourcesAdapter resourcesAdapter;
    private RecyclerView rvResources, rvParameters;
    private RelativeLayout view;
    private ImageView emblemLarge;
    private ImageView ivExpandedBtn;
    private ImageView ivParamsBackground;
    private ImageView ivTriangle;
    private ImageView ivMapPoint;
    private LinearLayout vNextAnimation;
    private LinearLayoutManager layoutManager;
    private Rect btnNextRect;
    private List<FossilBuildingType> listResources;
    /**
     * Set by any touch on baseDialog and cleared 600 ms later; while it is set, further touches
     * are ignored, so one press selects at most one edge country.
     */
    private boolean isSideFlagClicked;
    /**
     * Speed button id handed to CalendarController in onDestroyView; it comes from the "LastSpeed"
     * argument and is forced to the pause button by restartGame.
     */
    private int lastSpeed;

    /**
     * Frame counter of the hint animation; -1 means the next run starts a fresh cycle at stage 0.
     */
    private int animationStage;
    private int screenHeight, screenWidth; // dimension

    /**
     * Collapsed and expanded heights of the parameter background, measured after the first layout;
     * both stay 0 until then.
     */
    private int paramsBgHeight;
    private int paramsBgHeightLarge;
    /**
     * Width of buttonsLayout, used as the width of the animated hint box centred over btnNextRect.
     */
    private int widthText = 0;

    /**
     * True while the parameter panel is expanded; flipped at the end of each click on
     * ivExpandedBtn.
     */
    private boolean isExpandedParams;


    /**
     * Top and bottom margins of rvParameters for the collapsed and expanded panel, computed in
     * onCreateView from the screen height and swapped by the expand click.
     */
    private int rvParamsTopMargin, rvParamsBottomMargin;
    private int rvParamsTopMarginExtended, rvParamsBottomMarginExtended;

    /**
     * Order matters: updateViews and drawTriangle both read the adapter's current position, so it
     * must be set before they run. Called from spinner selection and from edge touches.
     */
    private void countrySelected(int position) {
        countriesAdapter.setCurrentTopic(position);
        countriesAdapter.notifyDataSetChanged();
        updateViews();
        drawTriangle();
    }

    /**
     * Draws a filled, semi-transparent triangle on a full-screen transparent bitmap, then moves
     * ivMapPoint onto the triangle's apex. The apex is the selected country's map point and the
     * base sits at 76.8% of the screen height. A new screen-sized bitmap is allocated on each
     * call.
     */
    private void drawTriangle() {
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorWhiteTransparent));
        paint.setAlpha(150);
        paint.setAntiAlias(true);

        PlayerCountrySelectAdapter.CountryLightweight pc = (PlayerCountrySelectAdapter.CountryLightweight) countriesAdapter.getItem(countriesAdapter.getCurrentTopic());

        // screenWidth / 2 is integer division done before the float conversion; with screenWidth
        // 1080 the base runs from 540 - 162 = 378 to 540 + 162 = 702.
        float center = screenWidth / 2;
        float densityMultiplier = screenWidth * 0.15f;
        // The map point is stored as fractions of the screen size, indexed by country id, and
        // scaled here; for example, 0.5 on a 1080-pixel width gives x1 = 540.
        float x1 = screenWidth * CountryConstantsTwo.coordinatesOnSmallMap[pc.id][0];
        float y1 = screenHeight * CountryConstantsTwo.coordinatesOnSmallMap[pc.id][1];

        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(center - densityMultiplier, screenHeight * 0.768f);
        path.lineTo(center + densityMultiplier, screenHeight * 0.768f);
        path.lineTo(x1, y1);

        path.close();

        canvas.drawPath(path, paint);

        // Because the bitmap has the screen's size, the triangle's coordinates are plain screen
        // pixels.
        ivTriangle.setImageBitmap(bitmap);


        // The margins are offset by radius, half of DisplayMetricsHelper.pointSize, so that a
        // point of that size is centred on (x1, y1).
        int radius = (int) (DisplayMetricsHelper.pointSize / 2.0f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMapPoint.getLayoutParams();
        layoutParams.setMargins((int) x1 - radius, (int) y1 - radius, 0, 0);
    }

    /**
     * Maps a touch height to one of eight equal bands covering 96% of the screen height; each band
     * picks one fixed country id for the left edge and one for the right. Any y past the seventh
     * band, including y beyond 96%, falls to the last branch. Example: screenHeight 1000 gives
     * chunkHeight (1000 - 40) / 8 = 120, so y = 250 lands in the third band and picks id 14 on the
     * left or 4 on the right.
     */
    private void onFlagClicked(float y, boolean isLeft) {
        final int chunkHeight = (int) (screenHeight - screenHeight * 0.04f) / 8;

        if (y < chunkHeight) {
            countrySelected(countriesAdapter.getCountryPositionById(isLeft ? 12 : 0));
        } else if (y < chunkHeight * 2) {
            countrySelected(countriesAdapter.getCountryPositionById(isLeft ? 13 : 3));
        } else if (y < chunkHeight * 3) {
            countrySelected(countriesAdapter.getCountryPositionById(isLeft ? 14 : 4));
        } else if (y < chunkHeight * 4) {
            countrySelected(countriesAdapter.getCountryPositionById(isLeft ? 15 : 5));
        } else if (y < chunkHeight * 5) {
            countrySelected(countriesAdapter.getCountryPositionById(isLeft ? 25 : 6));
        } else if (y < chunkHeight * 6) {
            countrySelected(countriesAdapter.getCountryPositionById(isLeft ? 46 : 7));
        } else if (y < chunkHeight * 7) {
            countrySelected(countriesAdapter.getCountryPositionById(isLeft ? 57 : 9));
        } else countrySelected(countriesAdapter.getCountryPositionById(isLeft ? 59 : 10));
    }

    /**
     * Stores the chosen country and restarts the game with it, either by starting MainActivity or
     * by asking the current BaseActivity to restart in place.
     */
    private void restartGame() {
        // Set first so that onDestroyView resumes the calendar at pause speed, even when the
        // method returns early below.
        lastSpeed = R.id.pauseButton;

        Context context = GameEngineController.getContext();
        // Without a BaseActivity there is no emblem to update and nothing to restart.
        if (!(context instanceof BaseActivity)) {
            return;
        }

        GameEngineController.disableClicks();
        // pc is the adapter's current item, the country the player has selected.
        PlayerCountrySelectAdapter.CountryLightweight pc = (PlayerCountrySelectAdapter.CountryLightweight) countriesAdapter.getItem(countriesAdapter.getCurrentTopic());
        KievanLog.main("PlayerCountrySelectionDialog -> clicked OK, current Country = " + PlayerCountry.getInstance().getId() + ", clicked on " + pc.id);
        GameEngineController.playerCountryId = pc.id;
        // The id is saved under LastPlayedCountryId so it survives the restart; apply writes
        // asynchronously.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("LastPlayedCountryId", pc.id).apply();

        ((BaseActivity) GameEngineController.getContext()).updateEmblem();

        // From any activity other than MainActivity, and only while the dialog is attached,
        // MainActivity is started with the Restart extra. FLAG_ACTIVITY_CLEAR_TOP clears the
        // activities above an existing MainActivity, and RestartLoadingStatus is stored
        // afterwards. Otherwise the current activity restarts itself with restartGame(true).
        if (
            !(GameEngineController.getContext() instanceof MainActivity)
            &&
            isAdded()
        ) {
            Intent intent = new Intent(
                GameEngineController.getContext().getApplicationContext(),
                MainActivity.class
            );
            intent.putExtra("Restart", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

            sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();

        } else {
            ((BaseActivity) GameEngineController.getContext())
                .restartGame(true);
        }
    }

    /**
     * Hint animation loop posted through TimerController. Each run advances one stage, fading the
     * hint box and growing it outward around btnNextRect. After the last stage it hides the box
     * and waits 3000 ms before starting a new cycle.
     */
    private Runnable animationRunnable = new Runnable() {
        public void run() {

            // Hidden first so that, if the spinner's animation has been switched off, the loop
            // ends with the hint invisible and is not posted again.
            vNextAnimation.setVisibility(View.INVISIBLE);

            if (!countriesSpinner.isAnimation()) {
                return;
            }

            // From -1 the first frame is stage 0 at full alpha; stage 10 has alpha 1 - 10 * 0.08 =
            // 0.2.
            animationStage += 1;
            vNextAnimation.setAlpha(1.0f - animationStage * ANIMATION_DELTA_ALPHA);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vNextAnimation.getLayoutParams();
            int center = (btnNextRect.left + btnNextRect.right)/2;
            // Left and right margins each shrink by 10 px per stage and top and bottom by 5 px, so
            // the box grows 20 px wider and 10 px taller per stage while staying centred on the
            // rectangle's midpoint.
            layoutParams.leftMargin = center - widthText/2 - animationStage * ANIMATION_DELTA_X;
            layoutParams.topMargin = btnNextRect.top - animationStage * ANIMATION_DELTA_Y;
            layoutParams.rightMargin = screenWidth - (center + widthText/2) - animationStage * ANIMATION_DELTA_X;
            layoutParams.bottomMargin = screenHeight - btnNextRect.bottom - animationStage * ANIMATION_DELTA_Y;
            vNextAnimation.bringToFront();
            vNextAnimation.setVisibility(View.VISIBLE);

            // Stage 11 is the first above ANIMATION_STEPS: it resets to -1, hides the box and
            // waits 3000 ms, so each cycle shows stages 0 to 10, 25 ms apart.
            if (animationStage > ANIMATION_STEPS) {
                animationStage = -1;
                vNextAnimation.setVisibility(View.INVISIBLE);
                TimerController.postDelayed(animationRunnable, 3000);
            } else {
                TimerController.postDelayed(animationRunnable, ANIMATION_SPEED);
            }
        }
    };

    /**
     * Animates the view's layout height from fromHeight to toHeight over 500 ms on an
     * accelerate-decelerate curve, writing each value into the layout params and requesting a new
     * layout on every frame.
     */
    public void animateSlideView(
        final View slideView,
        int fromHeight,
        int toHeight
    ) {
        ValueAnimator anim = ValueAnimator
            .ofInt(fromHeight, toHeight)
            .setDuration(500);

        anim.addUpdateListener(valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = slideView.getLayoutParams();
            layoutParams.height = val;
            slideView.requestLayout();
        });

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(anim);
        set.start();
    }

    /**
     * Runs after onCreateView, so this key listener takes the place of the one onCreateView may
     * have set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the key. While FirstLoadGameSelectCountry is false,
                // every key except volume up and down is swallowed, so back cannot close the
                // first-time selection. Once the flag is true, all keys pass through.
                return  !GameEngineController
                            .getShared()
                            .getBoolean("FirstLoadGameSelectCountry", false)
                        &&
                        (
                            keyCode != KeyEvent.KEYCODE_VOLUME_UP
                        &&
                            keyCode != KeyEvent.KEYCODE_VOLUME_DOWN);
            }
        });
    }

    /**
     * Builds the dialog. It pauses the game, lays out each widget in proportion to the screen size
     * or the phFlag metrics, wires the spinner, edge touches, expand button and Yes/No buttons,
     * and shows the adapter's current country.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreateViewTheme();

        // The speed restored on close defaults to the pause button when no argument is given.
        lastSpeed = getArguments().getInt("LastSpeed", R.id.pauseButton);
        CalendarController.getInstance().stopGame();
        TimerController.getInstance().onStartCountryTimer();
        TimerController.getInstance().onStopCountryTimer();

        // With getShowSell false the dialog dismisses at once and creates no view.
        if (!UpdatesListener.getShowSell()) {
            dismiss();
            return null;
        }

        screenWidth = DisplayMetricsHelper.getScreenWidth();
        screenHeight = DisplayMetricsHelper.getScreenHeight();

        DisplayMetricsHelper metricsHelper = GameEngineController.getDisplayMetrics();
        Context context = GameEngineController.getContext();
        view = (RelativeLayout) inflater.inflate(R.layout.dialog_player_country_select, null, false);

        // The main layout stays hidden until the background image is handled: the listener's first
        // callback dismisses the dialog, and the second makes baseDialog visible.
        Glide.with(GameEngineController.getContext())
                .load(R.drawable.bg_dialog_select_country)
                .listener(
                    new GlideRequestListener<>(
                        this::dismiss, () -> {
                            View baseDialog = view.findViewById(R.id.baseDialog);
                            baseDialog.setVisibility(View.VISIBLE);
                        }
                    )
                )
                .into((ImageView) view.findViewById(R.id.background));


        // Флаг FirstLoadGameSelectCountry определяет, можно ли закрыть диалог
        setCancelable(GameEngineController.getShared().getBoolean("FirstLoadGameSelectCountry", false));


        // vNextAnimation is the hint box moved and faded by animationRunnable.
        vNextAnimation = (LinearLayout) view.findViewById(R.id.btnNextAnimation);
        ivTriangle = (ImageView) view.findViewById(R.id.ivTriangle);
        ivMapPoint = (ImageView) view.findViewById(R.id.ivMapPoint);
        ivExpandedBtn = view.findViewById(R.id.ivBtnExtended);
        ivParamsBackground = view.findViewById(R.id.ivParamsBackground);

        // настраиваем флаг
        DisplayMetricsHelper.Metrics metrics = metricsHelper.getMetrics("phFlag");
        ImageView flag = view.findViewById(R.id.phFlag);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flag.getLayoutParams();
        // Vertical positions derive from phFlag's metrics.top. With top 100, the flag sits 350 px
        // down, the spinner at 540, the resource row at 620, and the button container 45 px above
        // the bottom.
        params.setMargins(0, (int)((float)metrics.top * 3.5f), 0, 0);
        flag.setLayoutParams(params);
        flag.setBackground(new BitmapDrawable(getResources(), metricsHelper.getBitmap("phFlag")));

        // добавляем рамку и фон для эмблемы
        ImageView iv = view.findViewById(R.id.emblemFrame);
        iv.setImageBitmap(metricsHelper.getBitmap("emblemFrame"));
        iv = view.findViewById(R.id.emblemBack);
        iv.setImageBitmap(metricsHelper.getBitmap("emblemBack"));
        emblemLarge = view.findViewById(R.id.emblemLarge);

        Bitmap parametersBitmap = GameEngineController.getDisplayMetrics().getBitmap("countryParameters");
        ivParamsBackground.setImageBitmap(parametersBitmap);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) ivParamsBackground.getLayoutParams();
        // In RTL the background gets a fixed height of 20.8% of the screen; the 6% bottom margin
        // applies in both directions.
        if (GameEngineController.isRtl()) {
            layoutParams1.height = (int) (screenHeight * 0.208f);
        }
        layoutParams1.setMargins(
            0,
            0,
            0,
            (int) (screenHeight * 0.06)
        );

        ivParamsBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        // Posted so the height is read after layout: a 200 px collapsed height gives an expanded
        // height of 290, or 332 in RTL. Until this runs both heights are 0, and an expand click
        // animates nothing.
        ivParamsBackground.post(() -> {
            paramsBgHeight = ivParamsBackground.getHeight();
            paramsBgHeightLarge = (int) (paramsBgHeight * (GameEngineController.isRtl() ? 1.66f : 1.45f));
        });

        ivExpandedBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                // The slide direction and the arrow image follow the state before the toggle at
                // the end of this method.
                if (isExpandedParams) {
                    animateSlideView(
                        ivParamsBackground,
                        paramsBgHeightLarge,
                        paramsBgHeight
                    );
                } else {
                    animateSlideView(
                        ivParamsBackground,
                        paramsBgHeight,
                        paramsBgHeightLarge
                    );
                }

                if (isExpandedParams) {
                    ivExpandedBtn.setImageResource(R.drawable.ic_dialog_arrow_up);
                } else {
                    ivExpandedBtn.setImageResource(R.drawable.ic_dialog_arrow_down);
                }

                // Expanding waits 400 ms of the 500 ms slide before the adapter rows and
                // rvParameters margins change; collapsing asks for no delay. The lambda reads
                // isExpandedParams when it runs, not when it is posted.
                TimerController.postDelayed(
                    () -> {
                        parametersAdapter.setExpanded(isExpandedParams);
                        parametersAdapter.notifyDataSetChanged();

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvParameters.getLayoutParams();

                        if (isExpandedParams) {
                            lp.topMargin = rvParamsTopMarginExtended;
                            lp.bottomMargin = rvParamsBottomMarginExtended;
                        } else {
                             lp.topMargin = rvParamsTopMargin;
                             lp.bottomMargin = rvParamsBottomMargin;
                        }
                    },
                    isExpandedParams ? 0 : 400
                );

                isExpandedParams = !isExpandedParams;
            }
        });

        // отступы текста диалога
        OpenSansTextView tvDialog = view.findViewById(R.id.tvDialog);
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) tvDialog.getLayoutParams();
        // tvDialog is inset 40% of the screen width from the left, 20% from the right, and 6.5% of
        // the height from the top.
        l.setMargins((int)(screenWidth * 0.4f), (int)(screenHeight * 0.065f), (int)(screenWidth * 0.2f), 0);

        // адаптер для спинера
        countriesAdapter = new PlayerCountrySelectAdapter();

        // спинер стран
        countriesSpinner = view.findViewById(R.id.countriesSpinner);
        // The hint animation runs only until FirstStartAnimationButton is stored as true.
        countriesSpinner.setAnimation(!GameEngineController.getShared().getBoolean("FirstStartAnimationButton", false));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countriesSpinner.getLayoutParams();
        layoutParams.setMargins(0, (int) (metrics.top * 5.4), 0, 0);
        countriesSpinner.setSelectCountry(true);
        countriesSpinner.setHeader(null);

        // задаём область выпадающего списка и запускаем анимацию кнопки
        countriesSpinner.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Runs once, after the first layout when sizes are known, and removes
                        // itself at the end; setPopupRect receives r with top and bottom set to 0.
                        Rect r = new Rect();
                        countriesSpinner.requestRectangleOnScreen(r);
                        r.top = 0;
                        r.bottom = 0;

                        countriesSpinner.setPopupRect(r);

                        if (countriesSpinner.isAnimation()) {
                            View buttonsLayout = view.findViewById(R.id.buttonsLayout);
                            if (buttonsLayout != null) {
                                // The hint sizes are taken here because widths are zero before
                                // layout. btnNextRect is the spinner's visible rectangle on
                                // screen, and the first frame follows after 1000 ms.
                                widthText = buttonsLayout.getWidth();
                                btnNextRect = new Rect();
                                countriesSpinner.getGlobalVisibleRect(btnNextRect);

                                animationStage = -1;

                                TimerController.postDelayed(animationRunnable, 1000);
                            }
                        }

                        countriesSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

        countriesSpinner.setAdapter(countriesAdapter);
        countriesSpinner.setDrawingCacheEnabled(true);
        countriesSpinner.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        if (GameEngineController.getShared().getBoolean("FirstLoadGameSelectCountry", false)) {
            // Once a first selection exists, the spinner opens on the player's current country.
            countriesSpinner.setSelection(countriesAdapter.getPositionForId(PlayerCountry.getInstance().getId()));
        }

        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long id) {
                // The selected position is handed to countrySelected on the UI thread.
                GameEngineController.runOnUiThread(() -> countrySelected(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // размеры для адаптера параметров:
        // 80% высоты фона параметров и высота строки текста
        int bgHeight = (int) (parametersBitmap.getHeight() * 0.80);
        // bgHeight (80% of the parameters bitmap) and the text line height, reduced to 80% in RTL,
        // size the rows of CountryParametersAdapter.
        int textHeight = (int) (tvDialog.getPaint().getFontMetrics().bottom - tvDialog.getPaint().getFontMetrics().top);
        if (GameEngineController.isRtl()) {
            textHeight *= 0.8f;
        }

        // With screenHeight 1000, the collapsed top margin is 12 px (16 in RTL) and the expanded
        // one 18 px (20 in RTL); the bottom margins are 20 and 32 px.
        rvParamsTopMargin = GameEngineController.isRtl() ? (int) (screenHeight * 0.0168) : (int) (screenHeight * 0.012);
        rvParamsTopMarginExtended = GameEngineController.isRtl() ? (int) (screenHeight * 0.02) : (int) (screenHeight * 0.018);

        rvParamsBottomMargin = (int) (screenHeight * 0.02);
        rvParamsBottomMarginExtended = (int) (screenHeight * 0.032);

        // таблица параметров
        rvParameters = view.findViewById(R.id.rvCountryParams);
        // Two columns; the table is 68% of the screen width wide.
        GridLayoutManager manager = new GridLayoutManager(GameEngineController.getContext(), 2);
        manager.setAutoMeasureEnabled(false);
        rvParameters.setLayoutManager(manager);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)rvParameters.getLayoutParams();
        lp1.width = (int)(screenWidth * 0.68);
        lp1.topMargin = rvParamsTopMargin;
        lp1.bottomMargin = rvParamsBottomMargin;

        parametersAdapter = new CountryParametersAdapter(context, false, bgHeight, textHeight);
        rvParameters.setAdapter(parametersAdapter);

        // блок ресурсов, ширина ограничена
        rvResources = view.findViewById(R.id.countryResourcesRV);
        EqualSpaceItemDecoration itemDecoration =  new EqualSpaceItemDecoration(10);
        rvResources.addItemDecoration(itemDecoration);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvResources.setLayoutManager(layoutManager);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)rvResources.getLayoutParams();

        // The resource row's width is capped at three times metrics.top.
        if (lp2.width > (metrics.top*3))
            lp2.width = metrics.top*3;

        lp2.topMargin = (int) (metrics.top * 6.2);

        // listResources starts empty; updateViews later builds a new list and hands it to the
        // adapter.
        listResources = new ArrayList<>();
        resourcesAdapter = new CountryResourcesAdapter(getActivity(), listResources, true);
        resourcesAdapter.setAllItemVisible(true);

        rvResources.scrollToPosition(0);
        rvResources.setAdapter(resourcesAdapter);

        // ресурсы только для просмотра
        rvResources.setEnabled(false);
        rvResources.setClickable(false);
        // Intercepting every touch routes the whole gesture to the empty onTouchEvent, so neither
        // the resource items nor scrolling react; together with the disabled state, the row is
        // display-only.
        rvResources.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return true;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        // кнопки "Да" и "Нет"
        yesButton = view.findViewById(R.id.yesButton);

        // On the first selection there is no No button, the Yes button starts the game, and this
        // listener consumes all keys. onActivityCreated later replaces it with a listener that
        // lets volume keys through.
        if (!GameEngineController.getShared().getBoolean("FirstLoadGameSelectCountry", false)) {
            view.findViewById(R.id.noButton).setVisibility(View.GONE);
            yesButton.setText(R.string.party_start);

            if (getDialog() != null) {
                getDialog().setOnKeyListener(
                    (dialog, keyCode, event) -> true
                );
            }
        }

        View btnContainer = view.findViewById(R.id.buttonsContainer);
        RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams)btnContainer.getLayoutParams();
        l2.setMargins(0, 0, 0, (int) (metrics.top * 0.45));
        btnContainer.setLayoutParams(l2);

        noButton = view.findViewById(R.id.noButton);

        // No only closes the dialog; onDestroyView then resumes the game at the saved speed.
        noButton.setOnClickListener(view -> {
            dismiss();
        });

        yesButton = view.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // A first selection restarts directly. Later changes first show a confirmation,
                // and only its confirm callback checks access and restarts.
                if (!GameEngineController.getShared().getBoolean("FirstLoadGameSelectCountry", false)) {
                    restartGame();
                } else {
                    // Отключаем возможность играть за небесплатные нации
                    GameEngineController.onEvent(
                        EventType.BASE_CONFIRM_MILITARY,
                        new BundleUtil()
                            .mes(R.string.description_progress_will_be_deleted_with_gold_and_gems)
                            .confirm(
                                StorageListener.put(() -> {
                                    // Premium or gold unlocks every country; otherwise the
                                    // selected country is allowed only if its name id appears in
                                    // freeCountryName. A blocked choice shows an info message
                                    // instead, and the dialog closes in both cases.
                                    boolean isFree = GameEngineController.getInstance().getInAppShopController().getPremiumOrGoldEnabled();

                                    if (!isFree) {
                                        PlayerCountrySelectAdapter.CountryLightweight pc = (PlayerCountrySelectAdapter.CountryLightweight) countriesAdapter.getItem(countriesAdapter.getCurrentTopic());
                                        for (int nationId: CountryConstants.freeCountryName) {
                                            if (nationId == CountryConstants.namesId[pc.id]) {
                                                isFree = true;
                                            }
                                        }
                                    }

                                    if (isFree) {
                                        restartGame();
                                    } else {
                                        GameEngineController.onEvent(
                                            EventType.BASE_INFO,
                                            new BundleUtil()
                                                .res(R.drawable.bg_diplomat)
                                                .mes(R.string.countries_choose_premium)
                                                .get()
                                        );
                                    }

                                    dismiss();
                                })
                            )
                            .get()
                    );
                }
            }
        });

        View baseDialog = view.findViewById(R.id.baseDialog);
        // A press in the leftmost or rightmost 11% of the width, between 1% and 97% of the height,
        // picks a country by band. Returning false leaves the event to other handlers.
        baseDialog.setOnTouchListener((v, event) -> {
            if (isSideFlagClicked) {
                return false;
            }
            // An event of any kind sets the flag and posts its 600 ms reset, so the touches that
            // follow in that window, including a new press, are ignored.
            isSideFlagClicked = true;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (
                    event.getY() > (screenHeight * 0.01)
                        &&
                    event.getY() < (screenHeight * 0.97)
                ) {
                    if (event.getX() < screenWidth * 0.11f) {
                        onFlagClicked(event.getY(), true);
                    } else if (event.getX() > screenWidth * 0.89f) {
                        onFlagClicked(event.getY(), false);
                    }
                }
            }

            TimerController.postDelayed(
                () -> isSideFlagClicked = false,
                600
            );

            return false;
        });

        // Fills the panels and draws the triangle for the adapter's initial position.
        updateViews();

        drawTriangle();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Restores the saved speed and resumes the calendar whichever way the dialog closed; the
        // pending hint frame is removed so the loop stops.
        CalendarController.getInstance().setLastSpeed(lastSpeed);
        CalendarController.getInstance().resumeGame();
        super.onDestroyView();
        TimerController.removeCallbacks(animationRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();

        // After the first selection, pausing closes the dialog; dismissAllowingStateLoss does not
        // throw if the state has already been saved.
        if (
            GameEngineController.getShared().getBoolean(
                "FirstLoadGameSelectCountry", false
            )
        ) {
            dismissAllowingStateLoss();
        }
    }


    /**
     * Shows the adapter's current country in the parameter table and the emblem, then rebuilds the
     * resource list.
     */
    private void updateViews() {
        PlayerCountrySelectAdapter.CountryLightweight pc = (PlayerCountrySelectAdapter.CountryLightweight) countriesAdapter.getItem(countriesAdapter.getCurrentTopic());
        parametersAdapter.setCountry(pc);
        parametersAdapter.notifyDataSetChanged();
        emblemLarge.setImageBitmap(ResByName.countryEmblemById(pc.id));

        // Available fossil resources come back as a map of flags, requested with two empty lists
        // and false. Only types flagged true are kept, in enum declaration order, since EnumMap
        // iterates that way.
        EnumMap<FossilBuildingType, Boolean> mapResources = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(
            pc.id,
            new ArrayList<>(),
            new ArrayList<>(),
            false
        );
        listResources = new ArrayList<>();
        for (FossilBuildingType type: mapResources.keySet()) {
            if (mapResources.get(type)) {
                listResources.add(type);
            }
        }
        resourcesAdapter.setResources(listResources);
    }
}
