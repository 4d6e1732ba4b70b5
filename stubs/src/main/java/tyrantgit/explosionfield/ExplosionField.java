/*
 * Stand-in for the explosion effect library tyrantgit.explosionfield, which no registry serves:
 * an overlay view on the activity's content that breaks a view's picture into particles which fly
 * out and fade, while the view itself is hidden. Written from the app's callers.
 */
package tyrantgit.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExplosionField extends View {

    private static final long DURATION = 1000;
    // particles per side of the exploded view
    private static final int GRID = 15;

    private final List<Explosion> mExplosions = new ArrayList<Explosion>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField explosionField = new ExplosionField(activity);
        content.addView(explosionField, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return explosionField;
    }

    public void explode(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));

            int[] viewLocation = new int[2];
            int[] fieldLocation = new int[2];
            view.getLocationInWindow(viewLocation);
            getLocationInWindow(fieldLocation);
            float left = viewLocation[0] - fieldLocation[0];
            float top = viewLocation[1] - fieldLocation[1];

            final Explosion explosion = new Explosion();
            float spread = Math.max(width, height);
            explosion.fall = spread;
            float cellWidth = (float) width / GRID;
            float cellHeight = (float) height / GRID;
            for (int i = 0; i < GRID; i++) {
                for (int j = 0; j < GRID; j++) {
                    int color = bitmap.getPixel((int) ((i + 0.5f) * cellWidth), (int) ((j + 0.5f) * cellHeight));
                    if (Color.alpha(color) == 0) {
                        continue;
                    }
                    Particle particle = new Particle();
                    particle.color = color;
                    particle.x = left + (i + 0.5f) * cellWidth;
                    particle.y = top + (j + 0.5f) * cellHeight;
                    particle.dx = (mRandom.nextFloat() - 0.5f) * 2 * spread;
                    particle.dy = (mRandom.nextFloat() - 0.7f) * 2 * spread;
                    particle.radius = Math.max(cellWidth, cellHeight) / 2;
                    explosion.particles.add(particle);
                }
            }
            bitmap.recycle();

            explosion.animator = ValueAnimator.ofFloat(0f, 1f);
            explosion.animator.setDuration(DURATION);
            explosion.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
            explosion.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mExplosions.remove(explosion);
                    invalidate();
                }
            });
            mExplosions.add(explosion);
            explosion.animator.start();
        }
        // The view is hidden at once, with no animation, even when it has zero size and nothing
        // exploded. The library instead shakes the view and animates its scale and alpha to zero,
        // so callers that bring the view back here need only make it visible.
        view.setVisibility(View.INVISIBLE);
    }

    public void clear() {
        for (Explosion explosion : new ArrayList<Explosion>(mExplosions)) {
            explosion.animator.end();
        }
        mExplosions.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Explosion explosion : mExplosions) {
            float t = explosion.animator.getAnimatedFraction();
            for (Particle particle : explosion.particles) {
                mPaint.setColor(particle.color);
                mPaint.setAlpha((int) (Color.alpha(particle.color) * (1f - t)));
                // falls back a little at the end, like under gravity
                float x = particle.x + particle.dx * t;
                float y = particle.y + particle.dy * t + explosion.fall * t * t;
                canvas.drawCircle(x, y, particle.radius * (1f - t / 2), mPaint);
            }
        }
    }

    private static class Explosion {
        final List<Particle> particles = new ArrayList<Particle>();
        ValueAnimator animator;
        float fall;
    }

    private static class Particle {
        int color;
        float x;
        float y;
        float dx;
        float dy;
        float radius;
    }
}
