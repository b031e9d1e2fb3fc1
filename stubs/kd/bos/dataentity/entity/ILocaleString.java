/*
 * Stand-in for the platform's ILocaleString: a text in several locales.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {

    /** The current locale's text, else the text of any locale. */
    String getLocaleValue();
}
