/*
 * Keeps an ordered, de-duplicated queue of payment orders. append and addFirst insert at either
 * end, removeAt takes an entry by position, and remove drops an entry by order number. The list
 * and the map must always be changed together to stay consistent.
 */
package com.soltetec.globalsdk.googlepay;

import java.util.ArrayList;
import java.util.HashMap;

public class DpsGlobalPaySPModel {
    //所有数据以key-value保存在payModelMap中，key为dps_trade_no,
    // 另一个list按先后顺序保存这些key
    private ArrayList<String> productIdList;
    /**
     * Must hold an entry for every key in the list; remove reports success only when both
     * structures lose the key.
     */
    private HashMap<String,DpsPayParams> payModelMap;

    public DpsGlobalPaySPModel() {
        productIdList=new ArrayList<>(2);
        payModelMap=new HashMap<>(2);
    }

    /**
     * 添加一个订单
     */
    public void append(DpsPayParams model){
        // An existing key is removed first so it appears only once; appending A to [A,B] gives
        // [B,A].
        if(productIdList.contains(model.getDps_trade_no())){
            remove(model);
        }
        productIdList.add(model.getDps_trade_no());
        payModelMap.put(model.getDps_trade_no(),model);
    }

    /**
     * Returns the live map, so changes made through it bypass the pairing with the list.
     */
    public HashMap<String,DpsPayParams> getPayModelMap() {
        return payModelMap;
    }

    public void setPayModelMap(HashMap<String,DpsPayParams> payModelMap) {
        this.payModelMap = payModelMap;
    }

    public ArrayList<String> getProductIdList() {
        return productIdList;
    }

    public void setProductIdList(ArrayList<String> productIdList) {
        this.productIdList = productIdList;
    }

    public int size(){
        return productIdList.size();
    }

    public DpsPayParams removeAt(int index){
        // Negative indexes fall through to ArrayList, which also throws.
        if(index>=size()) throw new IndexOutOfBoundsException("Index:"+index+"   size:"+size());
        String id=productIdList.remove(index);
        // Returns null if the map lacks the key.
        return payModelMap.remove(id);
    }

    public void addFirst(DpsPayParams model){
        if(productIdList.contains(model.getDps_trade_no())){
            remove(model);
        }
        // Inserting at index 0 makes this the entry removeAt(0) returns next.
        productIdList.add(0,model.getDps_trade_no());
        payModelMap.put(model.getDps_trade_no(),model);
    }

    public boolean remove(DpsPayParams model){
        boolean isSuc=false;
        DpsPayParams old=null;
        if(productIdList.contains(model.getDps_trade_no())){//用model的dps_trade_no查找
            // A String argument selects List.remove(Object), removing the first matching key
            // rather than an index.
            isSuc=productIdList.remove(model.getDps_trade_no());
            old=payModelMap.remove(model.getDps_trade_no());
        }else if(productIdList.contains(model.getTrade_no())){//尝试用trade_no匹配
            isSuc=productIdList.remove(model.getTrade_no());
            old=payModelMap.remove(model.getTrade_no());
        }
        // True only when both the list and the map held the key.
        return isSuc&&old!=null;
    }
}
