/*
 * Marks strings as language codes and holds the two accepted values, "en" and "es".
 */
package com.seltevo.portal.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface LanguageCode {
    String EN = "en";
    String ES = "es";
}
