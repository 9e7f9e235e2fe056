/*
 * Holds one ordered goods line as strings: existence flag, image, name, price, buy price, quantity
 * and specification. Only the image has a getter; the other fields can only be written through
 * their setters.
 */
package cn.jalsanor.util.domain;

public class OrderGoodsItem {

	private String exist;
	private String goods_img;
	private String goods_name;
	private String price;
	private String buy_price;
	private String quantity;
	private String specification;

	public void setExist(String exist) {
		this.exist = exist;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setBuy_price(String buy_price) {
		this.buy_price = buy_price;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}
}
