/*
 * Identifies a cached page rendering by page index, rotation and the four edges of its bounds
 * rectangle. The bitmap, cropped flag and sample size travel with the key but take no part in
 * equals or hashCode, so keys that differ only in those fields count as the same entry.
 */
package app.cache.geometry;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.Objects;

public class PageCacheKey {

    public int pageIndex;
    public int rotation;
    public Bitmap bitmap;
    public RectF bounds;
    public boolean cropped;
    public int sampleSize;

    public PageCacheKey(int index, int rotation, Bitmap bitmap, RectF bounds, boolean cropped, int sampleSize) {
        this.pageIndex = index;
        this.rotation = rotation;
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.cropped = cropped;
        this.sampleSize = sampleSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PageCacheKey == false) {
            return false;
        }

        boolean b = false;
        PageCacheKey t = (PageCacheKey) obj;
        // Both keys must have non-null bounds, since every edge is read directly; edges are
        // compared with float ==, so 0.5f and 0.50001f are different keys.
        if ((t.rotation == this.rotation) && (t.pageIndex == this.pageIndex)) {
            if ((t.bounds.left == this.bounds.left)
                    && (t.bounds.right == this.bounds.right)
                    && (t.bounds.top == this.bounds.top)
                    && (t.bounds.bottom == this.bounds.bottom)
            ) {
                b = true;
            }
        }
        return b;
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal keys hash alike.
        return Objects.hash(pageIndex, rotation, bounds.left, bounds.right, bounds.top, bounds.bottom);
    }

}
