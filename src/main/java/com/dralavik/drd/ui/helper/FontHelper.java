package com.dralavik.drd.ui.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.widget.OuiTextView;

public class FontHelper {

    /**
     * One family in four styles. The constructor order is normal, bold, italic, boldItalic.
     */
    public static class TypefaceDef {
        private Typeface normal;
        private Typeface bold;
        private Typeface italic;
        private Typeface boldItalic;

        public Typeface getNormal() {
            return normal;
        }

        public Typeface getBold() {
            return bold;
        }

        public Typeface getItalic() {
            return italic;
        }

        public Typeface getBoldItalic() {
            return boldItalic;
        }

        private TypefaceDef(Typeface normal, Typeface bold, Typeface italic, Typeface boldItalic) {
            this.bold = bold;
            this.boldItalic = boldItalic;
            this.italic = italic;
            this.normal = normal;
        }

        public void apply(TextView textView) {
            textView.setTypeface(bold, Typeface.BOLD);
            textView.setTypeface(italic, Typeface.ITALIC);
            textView.setTypeface(boldItalic, Typeface.BOLD_ITALIC);
            textView.setTypeface(normal, Typeface.NORMAL);
        }
    }

    /**
     * These stay null until the first applyTypeface call with a non-null attribute set.
     */
    public static TypefaceDef FONT_OPEN_SANS_LIGHT;
    public static TypefaceDef FONT_OPEN_SANS_REGULAR;
    public static TypefaceDef FONT_OPEN_SANS_SEMIBOLD;

    private static TypefaceDef[] FONT_TYPEFACE_LOOKUP;

    /**
     * In each family, the bold face is a weight step above the normal face, for example light uses
     * semibold and semibold uses extrabold.
     */
    public static void initialize(Context ctx) {
        // create the typefaces supported
        FONT_OPEN_SANS_LIGHT = new TypefaceDef(
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_light.ttf"),
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_semibold.ttf"),
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_lightitalic.ttf"),
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_semibolditalic.ttf"));

        FONT_OPEN_SANS_REGULAR = new TypefaceDef(
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_regular.ttf"),
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_bold.ttf"),
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_italic.ttf"),
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_bolditalic.ttf"));

        FONT_OPEN_SANS_SEMIBOLD = new TypefaceDef(
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_semibold.ttf"),
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_extrabold.ttf"),
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_semibolditalic.ttf"),
                Typeface.createFromAsset(ctx.getAssets(), "fonts/opensans_extrabolditalic.ttf"));


        // create the font lookup table to know the order of the fonts
        FONT_TYPEFACE_LOOKUP = new TypefaceDef[]{
                FONT_OPEN_SANS_LIGHT,
                FONT_OPEN_SANS_REGULAR,
                FONT_OPEN_SANS_SEMIBOLD,
        };
    }

    public static void applyTypeface(Context context, @NonNull TextView view, @Nullable AttributeSet attributeSet) {
        // Views without XML attributes keep their current font and do not trigger font loading.
        if (attributeSet == null) {
            return;
        }

        // lazily load font's
        if (FONT_TYPEFACE_LOOKUP == null)
            initialize(context);

        // get the typeface
        TypefaceDef target = FONT_OPEN_SANS_REGULAR;
        TypedArray array = null;
        try {
            array = context.obtainStyledAttributes(attributeSet, R.styleable.CustomTypeface, 0, 0);

            // The attribute value indexes FONT_TYPEFACE_LOOKUP. A value of 0 keeps regular, 1 and
            // 2 pick regular and semibold, and anything above 2 throws
            // ArrayIndexOutOfBoundsException.
            int selected = array.getInt(0, 0);
            if (selected != 0)
                target = FONT_TYPEFACE_LOOKUP[selected];
        } finally {
            // Recycled even if reading the attribute throws.
            if (array != null)
                array.recycle();
        }

        // set the font
        if (target != null)
            target.apply(view);
    }

    /**
     * Recurses into nested groups and skips OuiTextView. Each plain TextView gets the regular
     * family, then bold style. The fonts must already be loaded, or FONT_OPEN_SANS_REGULAR is
     * null.
     */
    public static void setupDefaultFont(ViewGroup rootView) {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View c = rootView.getChildAt(i);
            if (c instanceof TextView && !(c instanceof OuiTextView)) {
                TextView tv = (TextView) c;
                FONT_OPEN_SANS_REGULAR.apply(tv);
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            } else if (c instanceof ViewGroup)
                setupDefaultFont((ViewGroup) c);
        }
    }

}
