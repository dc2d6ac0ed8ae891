package app.account;

/**
 * The ad settings that SoltetecApi holds (getSystemsModel / setSystemsModel). No setting is read
 * yet, so it carries none.
 */
public class AdConfig {
}
