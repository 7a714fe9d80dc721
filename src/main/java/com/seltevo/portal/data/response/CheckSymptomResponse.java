/*
 * Declares an empty type with no fields or methods.
 */
package com.seltevo.portal.data.response;

public class CheckSymptomResponse {
}
