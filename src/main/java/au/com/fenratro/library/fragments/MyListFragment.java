/*
 * Shows the shared MyList singleton as a scrolling list, shares it as plain text, removes entries
 * through a contextual action mode, and adds products through one reusable chooser dialog. Adding
 * runs onAddNewProductClick, then productChosen, then tintChosen or swatchChosen, then the
 * calculator, and ends in addProductToMyList, though steps are skipped when a product has no
 * tints, swatches or calculator. After this class changes the list, rebuildData reloads the
 * adapter from the singleton's lines. _selectedProduct carries the chosen product between chooser
 * steps, and _actionMode being non-null marks selection mode.
 */
package au.com.fenratro.library.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.fenratro.R;
import au.com.fenratro.library.AnalyticsManager;
import au.com.fenratro.library.SettingsManager;
import au.com.fenratro.library.activities.MainActivity;
import au.com.fenratro.library.adapters.MyListAdapter;
import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.Drawdown;
import au.com.fenratro.library.models.MyList;
import au.com.fenratro.library.models.MyListLine;
import au.com.fenratro.library.models.Product;
import au.com.fenratro.library.models.ProductFilter;
import au.com.fenratro.library.models.Swatch;
import au.com.fenratro.library.utils.DialogUtils;

import java.lang.ref.WeakReference;

import utils.Config;

/**
 * The fragment is its own delegate for every chooser step, list click and action mode callback, so
 * these callbacks share its fields.
 */
public class MyListFragment extends Fragment implements CalculatorFragment.CalculatorDelegate, ProductChooserFragment.ProductChooserDelegate, MyListAdapter.OnListItemClickListener, MyListAdapter.OnAddNewProductClickListener, MyListAdapter.OnListItemLongClickListener, ActionMode.Callback, TintFragment.TintFragmentDelegate, ColourSwatchFragment.ColourSwatchFragmentDelegate {
	private RecyclerView _listView;
	private MyListAdapter _adapter;
	/**
	 * Created once in onCreate and reused for each add, so each step swaps content in the same
	 * dialog.
	 */
	private ProductChooserNavFragment _productChooserNav;
	/**
	 * Set by the first long press and reset to null in onDestroyActionMode; onListItemClick checks
	 * it to choose between selecting a row and opening details.
	 */
	private ActionMode _actionMode;
	/**
	 * Written in productChosen and read by tintChosen and swatchChosen, so a product must be
	 * chosen before a tint or swatch callback arrives.
	 */
	private Product _selectedProduct;

	private static final String ARG_SECTION_TITLE = "title";

	public MyListFragment() {
	}

	/**
	 * The title goes into the arguments bundle so that onAttach can read it back when the fragment
	 * is re-created.
	 */
	public static MyListFragment newInstance(String title) {
		MyListFragment f = new MyListFragment();

		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		((MainActivity) context).onSectionAttached(getArguments().getString(ARG_SECTION_TITLE), true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate rather than onCreateView, so the adapter and its data outlive view
		// re-creation while the fragment is kept.
		_adapter = new MyListAdapter(getActivity(), new WeakReference<>(this), new WeakReference<>(this), new WeakReference<>(this));
		_adapter.buildData(MyList.getInstance()._lines);
		_productChooserNav = ProductChooserNavFragment.newInstance();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		// The spacer matches the action bar's height and is added above the list only when the
		// config flag is set.
		int height = ((MainActivity) getActivity()).getSupportActionBar().getHeight();
		if (Config.SHOULD_RESIZE_VIEW_CONTROLLERS_FOR_NAVBAR_BG) {
			View navBar = new View(getActivity());
			navBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.woodbg_tall));
			rootView.addView(navBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		}
		
		_listView = new RecyclerView(getActivity());
		_listView.setLayoutManager(new LinearLayoutManager(getActivity()));
		_listView.setItemAnimator(new DefaultItemAnimator());
		_listView.setAdapter(_adapter);
		rootView.addView(_listView);
		
		AnalyticsManager.getInstance().trackScreen("My list");

		return rootView;
	}

	/**
	 * Does nothing until onCreate has built the adapter.
	 */
	public void rebuildData() {
		if (_adapter != null) {
			_adapter.buildData(MyList.getInstance()._lines);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_my_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.menu_share: {
				StringBuilder sb = new StringBuilder();
				// For a calculable line of quantity 2, the text reads the product name, then "2
				// litres"; quantity 1 gives "1 litre"; a non-calculable line shows the number with
				// an empty unit.
				sb.append(String.format("My list of %s products:\n", "Cabot's"));
				for (MyListLine line : MyList.getInstance()._lines) {
					Product product = AppData.getInstance().productWithId(line.productID);
					sb.append(String.format("\n%s", product.name));
					sb.append(String.format("\n%d %s", line.quantity, (product.isCalculable ? (line.quantity > 1 ? "litres" : "litre") : "")));
				}
				
				AnalyticsManager.getInstance().trackEventWithCategory(AnalyticsManager.AnalyticsCategory.MY_LIST, "Share tapped", null);
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
				startActivity(sendIntent);
				break;
			}
		}

		// Returns true for any item, not just share, so every menu selection is reported as
		// handled.
		return true;
	}

	@Override
	public void addProductToMyList(CalculatorFragment calculatorFrag, final Product product, String tintId, final int quantity) {
		// Lines are looked up by product id together with tint, so the same product with a
		// different tint becomes its own line.
		MyListLine line = MyList.getInstance().lineWithProductID(product.id, tintId);
		if (line == null) {
			MyList.getInstance().addOrUpdateLine(new MyListLine().initWithProductID(product.id, tintId, quantity));
			rebuildData();

			DialogUtils.showProductAddedDialog(getActivity(), product.name, false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					_productChooserNav.dismiss();
				}
			}, null);
		} else {
			final MyListLine theLine = line;
			DialogUtils.showProductAlreadyOnListDialog(getActivity(), product, theLine.quantity, quantity, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// The new amount adds to the old one only after confirmation: 4 on the list
					// plus 2 requested gives 6.
					theLine.quantity += quantity;
					MyList.getInstance().addOrUpdateLine(theLine);
					rebuildData();

					DialogUtils.showQuantityUpdatedDialog(getActivity(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							_productChooserNav.dismiss();
						}
					});
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});

		}
	}

	@Override
	public void productChosen(ProductChooserFragment productChooser, Product product) {
		_selectedProduct = product;

		// Tints take priority over swatches, then the calculator; a non-calculable product with
		// neither is added at quantity 1 with no tint.
		if (product.drawdowns.size() > 0) {
			_productChooserNav.showTints(new WeakReference<>(this), product);
			_productChooserNav.setTitle("Choose Tint");
		} else if (product.swatches.size() > 0) {
			_productChooserNav.showColourSwatch(new WeakReference<>(this), product, true);
			_productChooserNav.setTitle("Choose Colour");
		} else {
			if (product.isCalculable) {
				_productChooserNav.showCalculator(new WeakReference<>(this), product, null);
			} else {
				addProductToMyList(null, product, null, 1);
			}
		}
	}

	@Override
	public void onListItemClick(MyListAdapter adapter, int position) {
		if (_actionMode != null) {
			// In selection mode a tap goes to setItemSelected, and the title shows the count, for
			// example "1 item selected" or "3 items selected"; reaching zero ends the mode.
			_adapter.setItemSelected(position);
			_actionMode.setTitle(String.format("%s item%s selected", _adapter._selectedPositions.size(), (_adapter._selectedPositions.size() == 1 ? "" : "s")));
			if (_adapter._selectedPositions.size() == 0) {
				_actionMode.finish();
			}
		} else {
			MyListLine line = adapter.getItem(position);
			// Outside selection mode a tap opens the product's details, pushed on the back stack
			// so Back returns here.
			ProductDetailFragment fragment = ProductDetailFragment.newInstance("Product Details", AppData.getInstance().productWithId(line.productID), false, true);
			getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
		}
	}

	@Override
	public void onListItemLongClick(MyListAdapter adapter, int position) {
		// Only the first long press starts the mode; later ones just select another position and
		// refresh the title.
		if (_actionMode == null) {
			_actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
		}
		_adapter.setItemSelected(position);
		_actionMode.setTitle(String.format("%s item%s selected", _adapter._selectedPositions.size(), (_adapter._selectedPositions.size() == 1 ? "" : "s")));
	}

	@Override
	public void onAddNewProductClick() {
		_productChooserNav.show(getChildFragmentManager(), "productChooserNav");
		_productChooserNav.setTitle("Choose Product");
		_productChooserNav.showProductChooser(new WeakReference<>(this), new ProductFilter(null, AppData.BrandType.ALL, SettingsManager.getInstance().getColourTypeFilter(), SettingsManager.getInstance().getIntExtFilter(), false, false));
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		actionMode.getMenuInflater().inflate(R.menu.menu_cab_my_list, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		// Returns false because the menu is not changed after it is created.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.menu_delete:
				// The count is taken before removal for the toast, so 2 selected gives "2 items
				// removed"; no toast when nothing was selected.
				int count = _adapter._selectedPositions.size();
				_adapter.removeSelectedItems();
				actionMode.finish();
				if (count != 0) {
					Toast.makeText(getActivity(), String.format("%s item%s removed", count, (count == 1 ? "" : "s")), Toast.LENGTH_SHORT).show();
				}
				return true;
		}

		// Any other action item clears the selection and ends the mode without removing anything.
		_adapter._selectedPositions.clear();
		actionMode.finish();
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		// The framework calls this however the mode ends, so selection is cleared and rows redrawn
		// here for the delete path and for Back alike.
		_actionMode = null;
		_adapter._selectedPositions.clear();
		_adapter.notifyDataSetChanged();
	}

	@Override
	public void tintChosen(TintFragment tintFragment, Drawdown drawdown) {
		// Calculable products go on to the calculator with the tint name; others close the chooser
		// and are added at quantity 1.
		if (_selectedProduct.isCalculable) {
			_productChooserNav.showCalculator(new WeakReference<>(this), _selectedProduct, drawdown.tintName);
		} else {
			_productChooserNav.dismiss();

			MyList.getInstance().lineWithProductID(_selectedProduct.id, drawdown.tintName);
			// The drawdown's tint name is the tint key of the list line.
			addProductToMyList(null, _selectedProduct, drawdown.tintName, 1);
		}
	}

	@Override
	public void swatchChosen(ColourSwatchFragment colourSwatchFragment, Swatch swatch) {
		if (_selectedProduct.isCalculable) {
			// The swatch name is passed where a tint id is expected, so swatch products are keyed
			// by colour name the same way tinted products are.
			_productChooserNav.showCalculator(new WeakReference<>(this), _selectedProduct, swatch.name);
		} else {
			_productChooserNav.dismiss();

			MyList.getInstance().lineWithProductID(_selectedProduct.id, swatch.name);
			// Adds the non-calculable product at quantity 1 under the swatch name; an existing
			// line still triggers the already-on-list dialog.
			addProductToMyList(null, _selectedProduct, swatch.name, 1);
		}
	}
}
