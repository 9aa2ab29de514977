/*
 * Draws a one-line strip of page titles for a bound ViewPager and turns taps on it into page
 * changes or tab selections. bindViewPager makes the view the pager's page-change listener, so
 * onPageScrolled and onPageSelected keep currentPage and pageOffset current and call invalidate.
 * onDraw lays out at most three titles and the footer from those two values. onMeasure builds the
 * height from the same paddings and text metrics that onDraw uses for the baseline and the footer.
 * Every method that reads the pager checks it for null first, so the view does nothing until
 * bindViewPager has run.
 */
package com.belvodex.fpxbgmusic.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvodex.fpxbgmusic.R;
import com.belvodex.fpxbgmusic.StyleableIds;

/**
 * A strip of page titles bound to a ViewPager. The current page's title sits in the middle in the
 * selected colour, its neighbours slide in at the sides, and a footer line runs underneath (or on
 * top) with a triangle or underline under the current title. A tap on a side title moves the
 * pager there; a tap on the middle one is passed to the TabSelectionListener.
 */
public class TitlePageIndicator extends View implements ViewPagerBinder {
	private ViewPager pager;
	private TabSelectionListener tabSelectionListener;
	/**
	 * Page at or left of the visible position, as ViewPager reports it; with pageOffset it gives
	 * the fractional position that onDraw centres on.
	 */
	private int currentPage;
	/**
	 * Fraction from 0 to 1 of the way towards currentPage + 1; reset to 0 whenever the page is set
	 * directly.
	 */
	private float pageOffset;
	/**
	 * Last state from onPageScrollStateChanged; onPageSelected reads it to decide whether a scroll
	 * will deliver the position anyway.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textColor, selectedColor;
	private boolean selectedBold;
	private float clipPadding, footerLineHeight, footerIndicatorHeight, footerIndicatorUnderlinePadding;
	private float footerPadding, titlePadding, topPadding;
	private IndicatorStyle footerIndicatorStyle;
	private TabPosition linePosition;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Index order of titlePageIndicator: textSize, textColor, background, selectedColor,
		// clipPadding, footerColor, footerLineHeight, footerIndicatorStyle, footerIndicatorHeight,
		// footerIndicatorUnderlinePadding, footerPadding, linePosition, selectedBold, titlePadding,
		// topPadding. The default style comes from the theme attr vpiTitlePageIndicatorStyle.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.titlePageIndicator,
				R.attr.vpiTitlePageIndicatorStyle, 0);
		// Each default is given in dp and scaled by density, e.g. the text size of 15 becomes 30
		// px at density 2.
		textPaint.setTextSize(a.getDimension(0, 15 * density));
		textColor = a.getColor(1, getResources().getColor(R.color.titlenormal));
		Drawable background = a.getDrawable(2);
		// The background is replaced only when the style supplies one, so otherwise the one from
		// the view's own attributes stays.
		if (background != null) setBackgroundDrawable(background);
		selectedColor = a.getColor(3, getResources().getColor(R.color.white));
		clipPadding = a.getDimension(4, 4 * density);
		footerPaint.setColor(a.getColor(5, 0xff33b5e5));
		footerLineHeight = a.getDimension(6, 2 * density);
		footerIndicatorStyle = IndicatorStyle.fromValue(a.getInt(7, IndicatorStyle.Underline.value));
		footerIndicatorHeight = a.getDimension(8, 4 * density);
		footerIndicatorUnderlinePadding = a.getDimension(9, 20 * density);
		footerPadding = a.getDimension(10, 7 * density);
		linePosition = TabPosition.fromValue(a.getInt(11, TabPosition.Bottom.value));
		selectedBold = a.getBoolean(12, true);
		titlePadding = a.getDimension(13, 5 * density);
		topPadding = a.getDimension(14, 7 * density);
		// The TypedArray is pooled, so it must be recycled and not read after this.
		a.recycle();
	}

	/**
	 * The pager must already have its adapter, since the titles are read from it.
	 */
	public void bindViewPager(ViewPager pager) {
		// getTitle and onDraw read the adapter through the pager with no further check, so binding
		// a pager without an adapter is refused.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have an adapter instance.");
		}
		this.pager = pager;
		// Replaces whatever single page-change listener the pager had before.
		pager.setOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
		// Starts with no partial scroll, so the first frame centres the pager's current page.
		pageOffset = 0;
		invalidate();
	}

	public void setTabSelectionListener(TabSelectionListener listener) {
		tabSelectionListener = listener;
	}

	/**
	 * The title drawn for a page: the adapter's page title, or "" when it has none.
	 */
	public CharSequence getTitle(int position) {
		CharSequence title = pager.getAdapter().getPageTitle(position);
		return title == null ? "" : title;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is the top padding, the text's ascent-to-descent height, the footer padding,
		// the line and, unless the style is None, the indicator; e.g. at density 1 with 20 px of
		// text height: 7 + 20 + 7 + 2 + 4 = 40.
		float height = topPadding + textPaint.descent() - textPaint.ascent() + footerPadding + footerLineHeight
				+ (footerIndicatorStyle == IndicatorStyle.None ? 0 : footerIndicatorHeight);
		// resolveSize lets an exact or at-most height from the parent override the computed one;
		// the width is always taken from the spec as given.
		setMeasuredDimension(width, resolveSize((int) Math.ceil(height), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn, not even the footer, until a pager with at least one page is bound.
		if (pager == null || pager.getAdapter().getCount() == 0) {
			return;
		}
		int count = pager.getAdapter().getCount();
		int width = getWidth();
		int height = getHeight();
		// e.g. currentPage 2 mid-drag with pageOffset 0.6 gives 2.6, which rounds to 3 as the
		// selected title; the min keeps the rounded value inside the adapter's range.
		float position = currentPage + pageOffset;
		int selected = Math.min(Math.round(position), count - 1);

		// Bounds of the selected title first: the side titles keep titlePadding away from it and
		// clipPadding away from the edges.
		float selWidth = textPaint.measureText(getTitle(selected).toString());
		// The selected title sits off centre by its distance from position, at half a view width
		// per page: with width 480, selWidth 100 and position 2.6 it starts at 240 + 0.4 × 240 −
		// 50 = 286, which clamp leaves as it is.
		float selLeft = clamp(width / 2f + (selected - position) * width / 2f - selWidth / 2f, selWidth, width);
		boolean top = linePosition == TabPosition.Top;
		// With the line on top the text sits topPadding above the view's lower edge; otherwise it
		// sits topPadding below the upper edge, with the footer under it.
		float baseline = top ? height - topPadding - textPaint.descent() : topPadding - textPaint.ascent();
		for (int i = Math.max(0, selected - 1); i <= Math.min(count - 1, selected + 1); i++) {
			// Drops a neighbour more than one page from position, e.g. page 4 when position is
			// 2.6, so only titles that are sliding into view get drawn.
			if (Math.abs(i - position) > 1f) {
				continue;
			}
			String title = getTitle(i).toString();
			float titleWidth = textPaint.measureText(title);
			float left = selLeft;
			if (i < selected) {
				// A left neighbour takes whichever is further left, its own sliding place or the
				// spot titlePadding left of the selected title: for page 2 above with titleWidth
				// 80, 240 − 0.6 × 240 − 40 = 56 beats 286 − 5 − 80 = 201.
				left = Math.min(width / 2f + (i - position) * width / 2f - titleWidth / 2f,
						selLeft - titlePadding - titleWidth);
				left = clamp(left, titleWidth, width);
			} else if (i > selected) {
				// A right neighbour mirrors this and takes the further right of its sliding place
				// and the spot titlePadding past the selected title's right edge.
				left = Math.max(width / 2f + (i - position) * width / 2f - titleWidth / 2f,
						selLeft + selWidth + titlePadding);
				left = clamp(left, titleWidth, width);
			}
			// Colour and bold are set for each title because all titles share the one Paint, which
			// also does the measuring.
			textPaint.setColor(i == selected ? selectedColor : textColor);
			textPaint.setFakeBoldText(i == selected && selectedBold);
			canvas.drawText(title, left, baseline, textPaint);
		}

		// Footer line, with the indicator pointing from the line towards the titles.
		float lineY = top ? footerLineHeight / 2f : height - footerLineHeight / 2f;
		// Sign that points the indicator from the line into the view: down for a top line, up for
		// a bottom one.
		float towardsText = top ? 1f : -1f;
		footerPaint.setStrokeWidth(footerLineHeight);
		canvas.drawLine(0, lineY, width, lineY, footerPaint);
		// The indicator follows the selected title's clamped position, so it slides along with
		// that title.
		float centre = selLeft + selWidth / 2f;
		if (footerIndicatorStyle == IndicatorStyle.Triangle) {
			Path trianglePath = new Path();
			// The apex lies footerIndicatorHeight from the line, and the base on the line is twice
			// that wide.
			trianglePath.moveTo(centre, lineY + towardsText * footerIndicatorHeight);
			trianglePath.lineTo(centre + footerIndicatorHeight, lineY);
			trianglePath.lineTo(centre - footerIndicatorHeight, lineY);
			trianglePath.close();
			canvas.drawPath(trianglePath, footerPaint);
		} else if (footerIndicatorStyle == IndicatorStyle.Underline) {
			float edge = lineY + towardsText * footerIndicatorHeight;
			// min and max order the two edges so the rectangle is valid for either line position;
			// it spans the title plus footerIndicatorUnderlinePadding on each side.
			canvas.drawRect(selLeft - footerIndicatorUnderlinePadding, Math.min(lineY, edge),
					selLeft + selWidth + footerIndicatorUnderlinePadding, Math.max(lineY, edge), footerPaint);
		}
	}

	/** Keeps a title of the given width inside the view, clipPadding away from both edges. */
	private float clamp(float left, float titleWidth, int width) {
		// The right edge is pulled in first and the left limit applied last, so a title wider than
		// the view keeps clipPadding on the left and runs off the right.
		if (left + titleWidth > width - clipPadding) {
			left = width - clipPadding - titleWidth;
		}
		return Math.max(left, clipPadding);
	}

	/**
	 * A tap on the left or right third moves to the neighbouring page; a tap in the middle
	 * reports the current page to the TabSelectionListener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event of a bound view, ACTION_DOWN included, is what lets the
		// view receive the ACTION_UP handled below.
		if (pager == null || pager.getAdapter().getCount() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			int width = getWidth();
			// The view is cut into thirds, e.g. below 160 and above 320 for width 480; a side tap
			// on the first or last page has no neighbour to go to and does nothing, because the
			// middle branch checks x as well.
			if (x < width / 3f && currentPage > 0) {
				pager.setCurrentItem(currentPage - 1);
			} else if (x > width * 2f / 3f && currentPage < pager.getAdapter().getCount() - 1) {
				pager.setCurrentItem(currentPage + 1);
			} else if (x >= width / 3f && x <= width * 2f / 3f && tabSelectionListener != null) {
				tabSelectionListener.onTabSelected(currentPage);
			}
		}
		return true;
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Called over and over during a drag or settle with the left page and the fraction past
		// it, which is all onDraw needs.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
	}

	public void onPageSelected(int position) {
		// While the pager is scrolling, onPageScrolled keeps the position up to date.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			pageOffset = 0;
			invalidate();
		}
	}

	public void onPageScrollStateChanged(int state) {
		scrollState = state;
	}
}
