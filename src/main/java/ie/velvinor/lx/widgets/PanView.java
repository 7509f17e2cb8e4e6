package ie.velvinor.lx.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import ie.velvinor.lx.R;

/**
 * Pan view endlessly flows an image over the screen. A background thread
 * advances the motion at intervals and triggers a redraw.
 */
public class PanView extends View {

	// image to use for pan
	private Bitmap panImage;
	// the paint
	private Paint paint;
	// display rectangle for output
	private Rect displayRect = null;
	// scroll rectangle
	private Rect scrollRect = null;
	// the display width
	private int displayWidth;
	// the display height
	private int displayHeight;
	// thread lock
	private Object lock = new Object();
	// pan or not?
	private volatile boolean pan = true;
	// pan motion
	private AbstractPanMotion panMotion;
	// pan image resource id
	private int panImageResource;
	// the pan thread
	private volatile Thread thread;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attr set
	 */
	public PanView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The pan image and size come from the default display's full width and height, not from
		// the view's own size.
		TypedArray panAttrs = context.obtainStyledAttributes(attrs, R.styleable.ie_velvinor_lx_widgets_PanView);
		panImageResource = panAttrs.getResourceId(R.styleable.ie_velvinor_lx_widgets_PanView_panImageResource,
				R.drawable.lx_cycle_pan_img);
		panAttrs.recycle();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		createPanView(display.getWidth(), display.getHeight());
	}

	/**
	 * Create pan view.
	 * 
	 * @param width
	 *            width
	 * @param height
	 *            height
	 */
	private void createPanView(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		displayRect = new Rect(0, 0, displayWidth, displayHeight);
		scrollRect = new Rect(0, 0, displayWidth, displayHeight);
		paint = new Paint();

		panMotion = new CyclePanMotionImpl();
	}

	/**
	 * The draw method.
	 * 
	 * @param canvas
	 *            canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The bitmap is decoded lazily because pause recycles it and sets it to null. The next
		// draw reloads it.
		if (panImage == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[16 * 1024];
			panImage = BitmapFactory.decodeResource(getResources(),
					panImageResource, options);
		}
		// The motion updates scrollRect, the source region of the image, which is then stretched
		// over displayRect.
		panMotion.move(panImage.getWidth(), displayWidth, panImage.getHeight(),
				displayHeight, scrollRect);
		canvas.drawBitmap(panImage, scrollRect, displayRect, paint);

		// Wakes the pan thread so it can schedule the next step right after a frame is drawn.
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * Start the pan motion.
	 */
	public void pan() {
		pan = true;
		// Each call starts a new thread, and an earlier one ends at its next step. The loop steps
		// at most every 100 ms, or sooner when onDraw notifies.
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (pan && thread == Thread.currentThread()) {
					synchronized (lock) {
						try {
							lock.wait(100);
						} catch (InterruptedException e) {
						}
						panMotion.executeMotion();
						// invalidate will trigger onDraw
						postInvalidate();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Stopping sets pan to false, which ends the loop after its current wait.
	 */
	public void pause() {
		this.pan = false;
		if (panImage != null) {
			panImage.recycle();
		}
		panImage = null;
	}

	/**
	 * Resolve pan motion attr.
	 * 
	 * @param attrs
	 *            attrs
	 */
	@SuppressWarnings("unused")
	private void resolvePanMotionAttr(AttributeSet attrs) {
		// 0 selects cycle, 1 vertical and 2 horizontal. Any other value keeps the current motion.
		TypedArray panAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.ie_velvinor_lx_widgets_PanView);
		int motionType = panAttrs.getInt(R.styleable.ie_velvinor_lx_widgets_PanView_panMotion, 0);
		panAttrs.recycle();
		if (motionType == 0) {
			panMotion = new CyclePanMotionImpl();
		} else if (motionType == 1) {
			panMotion = new VerticalPanMotionImpl();
		} else if (motionType == 2) {
			panMotion = new HorizontalPanMotionImpl();
		}
	}

	/**
	 * Recycle bitmap; the next draw decodes it again.
	 */
	public void recycle() {
		if (panImage != null) {
			panImage.recycle();
		}
		panImage = null;
	}
}
