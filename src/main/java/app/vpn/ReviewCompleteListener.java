/*
 * A completion listener with two shared instances that behave alike. When the task reports b()
 * true, it casts the task's a() result to ReviewInfo.
 */
package app.vpn;

import com.google.android.play.core.review.ReviewInfo;

public final class ReviewCompleteListener implements l5.a_2 {
  public static final ReviewCompleteListener INSTANCE = new ReviewCompleteListener();
  public static final ReviewCompleteListener ALT_INSTANCE = new ReviewCompleteListener();

  @Override
  public void a(l5.o_2 task) {
    if (task.b()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.a();

    }
  }
}
