/*
 * Keeps the current cart as a process-wide singleton wrapping one ItemPedidos. Count, read, add,
 * modify and remove calls are forwarded to it; when the list is gone they do nothing or return 0
 * or null.
 */
package com.daldetor.prestashop.model;

public class CarryData {
	
	private static CarryData instance = null;
	private ItemPedidos list;
	
	private CarryData(){
		list = new ItemPedidos();
	}
	public static final CarryData getInstance(){
		initialize();
		return instance;
	}
	private static void initialize() {
		if(instance == null){
			instance = new CarryData();
		}
	}
	
	
	
	public int getCount() {
		if(list != null){
			return list.getCount();
		}else{
			return 0;
		}
	}
	
	
	public void removeAllData(){
		if(list != null){
			list.removeAllData();
		}
	}
	public ItemPedido getItemPedido(int pos){
		if(list != null){
			return list.getItemPedido(pos);
		}else{
			return null;
		}
	}
	public void addNuevaLineaPedido(ItemPedido l){
		if(list != null){
			list.addNuevaLineaPedido(l);
		}
	}
	public void addNuevaLineaPedido(ItemPedido l, int pos){
		if(list != null){
			list.addNuevaLineaPedido(l,pos);
		}
	}
	
	public void removeLineaPedido(int index){
		if(list != null){
			list.removeLineaPedido(index);
		}
	}
	public void removeAllPedidos(){
		if(list != null){
			list.removeAllPedidos();
		}
	}
	public void modifyLineaPedido(int index, ItemPedido l){
		if(list != null){
			list.modifyLineaPedido(index, l);
		}
	}
	public ItemPedidos getCarryDataList() {
		return list;
	}
	
	/**
	 * Empties the list, drops it and clears the singleton, so the next getInstance builds an empty
	 * cart. A caller still holding this object then sees getCount return 0.
	 */
	public void cleanCarryData() { 
		if(list != null) {
		    list.removeAllPedidos();
		    list = null;
		}
		instance = null;
	}

}
