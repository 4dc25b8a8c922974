package dorrerio.utils.gcp;

/**
 * Carries an access token with the time it expires at (milliseconds since the epoch) and the
 * buffer period (milliseconds) before that time from which the token counts as expired.
 */
public class TokenDto
{
  private String gcpToken = null;
  private long expiration_Time = 0;
  private long bufferPeriod = 0;

  public String getGcpToken() {
    return gcpToken;
  }

  public void setGcpToken(String gcpToken) {
    this.gcpToken = gcpToken;
  }

  public long getExpiration_Time() {
    return expiration_Time;
  }

  public void setExpiration_Time(long expiration_Time) {
    this.expiration_Time = expiration_Time;
  }

  public long getBufferPeriod() {
    return bufferPeriod;
  }

  public void setBufferPeriod(long bufferPeriod) {
    this.bufferPeriod = bufferPeriod;
  }

  @Override
  public String toString() {
    return "TokenDto [expiration_Time=" + expiration_Time + ", bufferPeriod=" + bufferPeriod + "]";
  }
}
