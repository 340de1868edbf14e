/*
 * A title bar view that inflates the base_title layout into itself and offers setters for its
 * centre title and the left and right side text views. Every constructor calls initView, which
 * keeps references to the inflated title container and the three text views; all later setters
 * work through those references and the saved context. Colour setters take colour resource ids
 * resolved through ResUtil and skip 0. Setting left or right text or an icon also makes that side
 * visible, and click listeners attach straight to each text view.
 */
package com.garvalio.baseframe.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalio.baseframe.R;
import com.garvalio.baseframe.utils.ResUtil;

public class BaseTitle extends RelativeLayout {
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_title;
    private RelativeLayout titleLayout;
    private Context mContext;

    public BaseTitle(Context context) {
        super(context);
        initView(context);
    }

    public BaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's views as children of this RelativeLayout
        // and returns this, so the lookups below search within the bar.
        View view = li.inflate(R.layout.base_title, this);

        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
    }

    public void setBgColor(int colorRes) {
        // colorRes is a color resource id resolved through ResUtil, not an ARGB value; 0 is treated
        // as no resource and ignored.
        if (titleLayout != null && colorRes != 0) {
            titleLayout.setBackgroundColor(ResUtil.getColor(mContext, colorRes));
        }
    }

    public void setTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setTitle(int strId) {
        if (tv_title != null && strId != 0) {
            // 0 is skipped as no string resource; any other id that does not resolve throws
            // Resources.NotFoundException from setText.
            tv_title.setText(strId);
        }
    }

    public void setTitleColor(int colorRes) {
        if (tv_title != null && colorRes != 0) {
            tv_title.setTextColor(ResUtil.getColor(mContext, colorRes));
        }
    }
    
    public void setSideTextColor(int colorRes) {
        if (tv_left != null && colorRes != 0) {
            tv_left.setTextColor(ResUtil.getColor(mContext, colorRes));
        }
        // Both side views get the same colour.
        if (tv_right != null && colorRes != 0) {
            tv_right.setTextColor(ResUtil.getColor(mContext, colorRes));
        }
    }

    public void setTitleGravity(int gravity) {
        // gravity takes Gravity constants such as Gravity.CENTER and places the text inside the
        // title view.
        tv_title.setGravity(gravity);
    }

    public void setLeftIcon(int id) {
        if (tv_left != null) {
            // setCompoundDrawables draws the drawable at the bounds it already has, not its
            // intrinsic size; the icon goes left of any text.
            tv_left.setCompoundDrawables(ResUtil.getDrawable(mContext, id), null, null, null);
            tv_left.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftText(String s) {
        if (tv_left != null ) {
            tv_left.setText(s);
            tv_left.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftText(int strId) {
        if (tv_left != null) {
            tv_left.setText(strId);
            tv_left.setVisibility(View.VISIBLE);
        }
    }

    public void setRightText(String s) {
        if (tv_right != null) {
            tv_right.setText(s);
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    public void setRightText(int strId) {
        if (tv_right != null) {
            tv_right.setText(strId);
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    public void setRightIcon(int id) {
        if (tv_right != null) {
            // The icon goes to the right of any text on this side.
            tv_right.setCompoundDrawables(null, null, ResUtil.getDrawable(mContext, id), null);
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftOnClickListener(OnClickListener l) {
        if (tv_left != null ) {
            tv_left.setOnClickListener(l);
        }
    }

    public void setRightOnClickListener(OnClickListener l) {
        if (tv_right != null ) {
            tv_right.setOnClickListener(l);
        }
    }

    public void setTitleOnClickListener(OnClickListener l) {
        if (tv_title != null ) {
            tv_title.setOnClickListener(l);
        }
    }

    /**
     * Gives direct access to the title view for changes the setters do not cover.
     */
    public TextView getTitle() {
        return tv_title;
    }

    public void setTitleDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (tv_title != null) {
            tv_title.setCompoundDrawables(left, top, right, bottom);
        }
    }
}
