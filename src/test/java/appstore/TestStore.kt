package appstore

import android.content.Context

/** The tests' store: it records each SKU asked for and answers paid or unpaid as told. */
class TestStore(private val paid: Boolean) : AppStore() {

    val asked = mutableListOf<String?>()

    override fun purchase(sku: String?, activity: Context?): Boolean {
        asked += sku
        return paid
    }

    companion object {
        fun install(paid: Boolean) = TestStore(paid).also { store = it }
    }
}
