/*
 * Backs a cascading province, city and area picker. getAddress posts to the area endpoint,
 * optionally with a parent ID, and tags each returned item with the level it was loaded for. It
 * caches the items in that level's list, refills addressList and fires recyclerPageNotify.
 * selectAddress later switches addressList back to an already cached level without a network call.
 */
package com.app.duolaimi.business.main.me.address

import androidx.lifecycle.ViewModel
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.main.bean.AddressBean
import com.app.duolaimi.business.main.bean.AddressItemBean
import com.app.duolaimi.utils.NotifyLiveData
import com.lzy.okgo.model.Response

class AddressViewModel: ViewModel() {
    companion object {
        /**
         * These values serve both as the selectAddress tab position and as the addressType passed
         * to getAddress.
         */
        const val AddressTypeProvince = 0
        const val AddressTypeCity = 1
        const val AddressTypeArea = 2
    }

    val recyclerPageNotify: NotifyLiveData by lazy { NotifyLiveData() }
    val provinceTabNotify: NotifyLiveData by lazy { NotifyLiveData() }
    val cityTabNoftify: NotifyLiveData by lazy { NotifyLiveData() }
    val areaTabNotify: NotifyLiveData by lazy { NotifyLiveData() }
    /**
     * This is the list the recycler page shows; it is refilled in place, so whoever holds this
     * reference sees each change once notified.
     */
    val addressList: ArrayList<AddressItemBean> by lazy { arrayListOf<AddressItemBean>() }

    val provinceList: ArrayList<AddressItemBean> by lazy { arrayListOf<AddressItemBean>() }
    val cityList: ArrayList<AddressItemBean> by lazy { arrayListOf<AddressItemBean>() }
    val areaList: ArrayList<AddressItemBean> by lazy { arrayListOf<AddressItemBean>() }

    var selectProvince: AddressItemBean? = null
    var selectCity: AddressItemBean? = null
    var selectArea: AddressItemBean? = null

    /**
     * For example, position 1 shows the cached cities and empties areaList, since areas hang under
     * a city that may be about to change; an unknown position only fires the notification.
     */
    fun selectAddress(selectPosition: Int) {
        when(selectPosition) {
            AddressTypeProvince -> {
                addressList.clear()
                addressList.addAll(provinceList)
                cityList.clear()
                areaList.clear()
            }
            AddressTypeCity -> {
                addressList.clear()
                addressList.addAll(cityList)
                areaList.clear()
            }
            AddressTypeArea -> {
                addressList.clear()
                addressList.addAll(areaList)
            }
        }
        recyclerPageNotify.notifyChanged()
    }

    /**
     * A null or empty parentId sends no ParentID, which is how the default province request is
     * made.
     */
    fun getAddress(addressType: Int = AddressTypeProvince, parentId: String? = null) {
        val map = HashMap<String, String>()
        parentId?.let {
            if(parentId.isNotEmpty()) {
                map["ParentID"] = parentId
            }
        }
        NetworkManager.post("/DM_ExtendOperate/GetArea", map, object : JsonCallback<BaseBean<AddressBean>>() {
            override fun onSuccess(t: BaseBean<AddressBean>?) {
                super.onSuccess(t)
                // Clearing happens before the result is checked, so a null or empty reply leaves
                // the page empty while the level cache keeps its old items.
                addressList.clear()
                t?.data?.list?.let {
                    if(it.isNotEmpty()) {
                        // Mark each item with the level it was loaded for
                        t.data!!.list!!.forEach { addressItemBean ->
                            addressItemBean.isProvince = AddressTypeProvince == addressType
                            addressItemBean.isCity = AddressTypeCity == addressType
                            addressItemBean.isArea = AddressTypeArea == addressType
                        }
                        if(addressType == AddressTypeProvince) {
                            provinceList.clear()
                            provinceList.addAll(t.data!!.list!!)
                        } else if(AddressTypeCity == addressType) {
                            cityList.clear()
                            cityList.addAll(t.data!!.list!!)
                        } else if(AddressTypeArea == addressType) {
                            areaList.clear()
                            areaList.addAll(t.data!!.list!!)
                        }
                        addressList.addAll(t.data!!.list!!)
                    }
                }
                // The page is notified even when nothing was loaded.
                recyclerPageNotify.notifyChanged()
            }

            // On error no list changes and no notification is sent.
            override fun onError(response: Response<BaseBean<AddressBean>>?) {
                super.onError(response)
            }
        })
    }
}
