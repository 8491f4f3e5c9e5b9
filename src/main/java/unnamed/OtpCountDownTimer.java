package unnamed;

import android.os.CountDownTimer;

final class OtpCountDownTimer
  extends CountDownTimer
{
  private ForgotPwForeignerFragment fragment;
  
  OtpCountDownTimer(ForgotPwForeignerFragment paramForgotPwForeignerFragment, long paramLong1, long paramLong2)
  {
    super(120000L, 1000L);
    this.fragment = paramForgotPwForeignerFragment;
  }
  
  @Override
  public final void onTick(long paramLong)
  {
    this.fragment.recallButton.setText("" + paramLong / 1000L + "");
  }
  
  @Override
  public final void onFinish()
  {
    this.fragment.recallButton.setText("");
    this.fragment.recallButton.setEnabled(true);
  }
}
