/*
 * Declares an empty class with no fields or methods.
 */
package cn.fennoren.hehe;

public class Data {
}
