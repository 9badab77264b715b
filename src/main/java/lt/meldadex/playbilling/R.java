package lt.meldadex.playbilling;

public final class R {
  private R() {}
}
