/*
 * Empty model type in the user model package; it declares no members.
 */
package cn.fennoren.hehe.user.model;

public class Message {
}
