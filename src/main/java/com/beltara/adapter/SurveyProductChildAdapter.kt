/*
 * Shows a list of product rows, each with a product picker, a unit picker, a quantity field and a
 * remove button, and keeps each row's choices in a map keyed by product id. updateData hands the
 * list to an AsyncListDiffer and sets the context and picker mode; it must run before any bind,
 * since bind builds its product adapter from that context. Each bind rebuilds the row's pickers
 * and restores any saved choices. The row's listeners then copy every edit into selectedProducts,
 * which getProductsWithQuantity reads back to collect the rows the user filled in.
 */
package com.beltara.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.databinding.ItemviewSurveyProductBinding
import com.beltara.models.ProductListModel
import com.beltara.utils.hideView
import com.beltara.utils.visibleView

class SurveyProductChildAdapter(
    private val interaction: Interaction? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When true, the row shows the product list in prodSpinner inside productLinearLayout; when
     * false, it shows it in productSpinner.
     */
    private var prodSpinnerMode: Boolean = false
    /**
     * Only updateData sets this, and ProductChildVH.bind reads it. Binding a row before updateData
     * has run throws, because the property is lateinit.
     */
    lateinit var context: Context
    /**
     * Holds copies of the edited rows, keyed by product id, so choices survive when views are
     * recycled. A second row with the same id would share and overwrite one entry.
     */
    @JvmField
    val selectedProducts = mutableMapOf<Int, ProductListModel>()


    /**
     * The list is diffed in the background, so rows may bind after this returns. The new mode
     * applies to every row bound after the call.
     */
    fun updateData(
        list: List<ProductListModel>,
        context: Context,
        prodSpinnerMode: Boolean
    ) {
        differ.submitList(list)
        this.context = context
        this.prodSpinnerMode = prodSpinnerMode
    }

    override fun getItemCount() = differ.currentList.size

    /**
     * The adapter creates only ProductChildVH, so the when has no other branch that acts.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {

            is ProductChildVH -> {
                holder.bind(differ.currentList[position])
            }

        }
    }

    /**
     * There is one view type, and each holder gets the same interaction callback as the adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ProductChildVH(
            ItemviewSurveyProductBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            interaction
        )

    inner class ProductChildVH constructor(
        private val itemVB: ItemviewSurveyProductBinding,
        private val interaction: Interaction?,
    ) : RecyclerView.ViewHolder(itemVB.root) {


        // This is built once per holder, on the first bind, from the arr_unit string array. Later
        // binds reuse it.
        private val unitAdapter by lazy {

            val unitArrayList: MutableList<String> =
                itemVB.root.context.resources.getStringArray(R.array.arr_unit).toMutableList()

            ArrayAdapter(
                itemVB.root.context,
                android.R.layout.simple_list_item_1,
                unitArrayList
            )
        }

        // This is the model that this row's listeners edit. Each bind sets it either to the saved
        // entry for the item's id or to a new copy of the item.
        private var boundModel: ProductListModel? = null

        @SuppressLint("SetTextI18n")
        fun bind(item: ProductListModel) {

            itemVB.unitSpinner.adapter = unitAdapter

            // The product picker lists the productType of each entry in item.productList, in the
            // same order.
            val productList = ArrayList<String>()

            for (i in 0 until item.productList.size) {

                productList.add(
                    item.productList[i].productType
                )
            }

            val productAdapter = ArrayAdapter(
                context,
                android.R.layout.simple_list_item_1,
                productList
            )

            if (prodSpinnerMode) {

                itemVB.productSpinner.hideView()
                itemVB.productLinearLayout.visibleView()
                itemVB.prodSpinner.adapter = productAdapter

            } else {

                itemVB.productSpinner.visibleView()
                itemVB.productLinearLayout.hideView()
                itemVB.productSpinner.adapter = productAdapter

            }

            // Binds the saved entry for this id, or a new one built from the item, and restores
            // the saved entry's values into the views.
            boundModel = selectedProducts[item.id] ?: ProductListModel(
                item.parentPosition,
                item.id,
                item.quantity,
                item.answer,
                item.productList,
                item.unitSpinner
            )
            // Values are restored only for ids that already have a saved entry. A new row keeps
            // the pickers' default first positions and the quantity field's current text.
            if (selectedProducts.containsKey(item.id)) {

                if (boundModel != null) {

                    (if (prodSpinnerMode) itemVB.prodSpinner else itemVB.productSpinner).setSelection(
                        productAdapter.getPosition(
                            boundModel!!.answer
                        )
                    )

                    itemVB.unitSpinner.setSelection(unitAdapter.getPosition(boundModel!!.unitSpinner))

                    itemVB.quantityEdit.setText(boundModel!!.quantity.toString())

                }
            }

            // This fires on every keystroke. Clearing the field stores an empty quantity, which
            // getProductsWithQuantity later skips.
            itemVB.quantityEdit.addTextChangedListener(object : TextWatcher {

                override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    if (text.toString() == "") {

                        boundModel?.quantity = ""

                    } else {

                        boundModel?.quantity = text.toString()

                    }

                    // Each listener writes only through boundModel, which every bind sets for this
                    // row.
                    boundModel?.let { saveSelection(it) }

                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun afterTextChanged(p0: Editable?) {}

            })

            itemVB.prodSpinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {

                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {

                        // This skips only an item that is an Int equal to its own position. The
                        // adapters here hold Strings, so any non-null parent passes and the text
                        // of the chosen entry is stored as the answer.
                        if (parent != null && !((parent.getItemAtPosition(position) is Int) && (position == parent.getItemAtPosition(
                                position
                            )))
                        ) {

                            boundModel?.answer = parent.getItemAtPosition(position).toString()
                            boundModel?.let { saveSelection(it) }

                        }

                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

            itemVB.productSpinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {

                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {

                        // This works the same way as the prodSpinner listener. Both write to
                        // answer, and only the visible picker is shown to the user.
                        if (parent != null && !((parent.getItemAtPosition(position) is Int) && (position == parent.getItemAtPosition(
                                position
                            )))
                        ) {

                            boundModel?.answer = parent.getItemAtPosition(position).toString()
                            boundModel?.let { saveSelection(it) }

                        }

                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

            itemVB.unitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    // The unit text is stored on its own, apart from the product answer. For
                    // example, choosing the second arr_unit entry stores that string in
                    // unitSpinner.
                    if (parent != null && !((parent.getItemAtPosition(position) is Int) && (position == parent.getItemAtPosition(
                            position
                        )))
                    ) {

                        boundModel?.unitSpinner = parent.getItemAtPosition(position).toString()
                        boundModel?.let { saveSelection(it) }

                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            // This passes the parent position and the current model to the callback. The entry in
            // selectedProducts is left as it is.
            itemVB.removeButton.setOnClickListener {

                if (boundModel != null) {

                    interaction?.onProductSelected(item.parentPosition, boundModel!!)

                }

            }

        }

        // This stores a fresh ProductListModel built from the fields, so the map entry is a
        // different instance from boundModel. The productList reference is still shared between
        // them.
        fun saveSelection(item: ProductListModel) {

            val selectedModel = ProductListModel(
                item.parentPosition,
                item.id,
                item.quantity,
                item.answer,
                item.productList,
                item.unitSpinner
            )

            selectedProducts[item.id] = selectedModel

        }

    }

    /**
     * The adapter calls this only when a row's remove button is tapped.
     */
    interface Interaction {
        fun onProductSelected(position: Int, item: ProductListModel)
    }


    /**
     * This returns saved rows that have a non-empty quantity, in the order they were first saved,
     * since mutableMapOf keeps insertion order. For example, with entries {3: quantity "2", 5:
     * quantity ""}, only the entry for id 3 is returned.
     */
    fun getProductsWithQuantity(): ArrayList<ProductListModel> {

        val selectedProductList = ArrayList<ProductListModel>()

        for (entry in selectedProducts.entries) {

            val product = entry.value

            if (product.quantity.isNotEmpty()) {

                selectedProductList.add(product)

            }
        }

        return selectedProductList
    }


    fun getProdSpinnerMode(): Boolean = prodSpinnerMode

    /**
     * Rows count as the same item when their ids match. A row is redrawn when equals reports a
     * change in its contents.
     */
    private val diffCallback = object : DiffUtil.ItemCallback<ProductListModel>() {

        override fun areItemsTheSame(oldItem: ProductListModel, newItem: ProductListModel): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: ProductListModel,
            newItem: ProductListModel
        ): Boolean {
            return oldItem == newItem
        }

    }

    /**
     * This is created when the adapter is constructed, after diffCallback, and list updates go
     * through it to this adapter.
     */
    private val differ = AsyncListDiffer(this, diffCallback)

}
