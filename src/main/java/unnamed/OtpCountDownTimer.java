/*
 * Counts down two minutes in one-second steps for ForgotPwForeignerFragment, labelling the recall
 * button with the whole seconds left and re-enabling it at the end.
 */
package unnamed;

import android.os.CountDownTimer;

final class OtpCountDownTimer
  extends CountDownTimer
{
  private ForgotPwForeignerFragment fragment;
  
  OtpCountDownTimer(ForgotPwForeignerFragment fragment, long millisInFuture, long countDownInterval)
  {
    super(120000L, 1000L);
    this.fragment = fragment;
  }
  
  @Override
  public final void onTick(long millisUntilFinished)
  {
    // Integer division drops the remainder; for example, 119500 ms left shows 119.
    this.fragment.recallButton.setText("" + millisUntilFinished / 1000L + "");
  }
  
  @Override
  public final void onFinish()
  {
    this.fragment.recallButton.setText("");
    this.fragment.recallButton.setEnabled(true);
  }
}
