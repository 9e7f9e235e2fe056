/*
 * An empty type with no fields or methods.
 */
package cn.jalsanor.util.domain;

public class OrderCouponsItem {
}
