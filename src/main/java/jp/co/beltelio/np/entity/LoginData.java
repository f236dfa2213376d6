/*
 * Declares an empty entity type that holds no fields or methods.
 */
package jp.co.beltelio.np.entity;

public class LoginData {
}
