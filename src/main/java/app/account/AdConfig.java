package app.account;

/**
 * The ad settings that SoltetecApi holds (getAdConfig / setAdConfig). No setting is read
 * yet, so it carries none.
 */
public class AdConfig {
}
