/*
 * Shows dictation results in a dialog anchored to the bottom of the screen. Each word is listed
 * with its compound words beneath it, pinyin sits above every character, and buttons add an entry
 * to favorites or remove it. showResults flattens the Dictation list into index-aligned lists of
 * rows, Dictation objects and collection requests, then asks the shared CollectionManager which
 * entries are favorites before showing the window. Query, add and remove calls carry request ids
 * derived from this instance. DictationResultCallback matches replies by those ids, updates rows
 * through pendingAddItem or pendingRemoveItem and redraws the adapter. The callback is registered
 * in showResults and unregistered on dismissal.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.sync.collection.CollectionListener;
import com.kk.sync.collection.CollectionManager;
import com.kk.sync.collection.model.CollectionItem;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.DetailSlidingActivity;
import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.c.migration.DictationWord;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.FontUtils;
import com.kk.kkyuwen.util.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DictationResultDialog
  implements DialogInterface.OnCancelListener, View.OnClickListener
{
  /**
   * Values of ResultItem.linePosition; they choose which separator lines a compound row draws. 0
   * is the field's default, so a compound never given another position draws as middle.
   */
  private static final int POSITION_FIRST = 1;
  private static final int POSITION_LAST = 2;
  private static final int POSITION_MIDDLE = 0;
  private static final int POSITION_SINGLE = 3;
  /**
   * Values of ResultItem.itemType: buildItems gives each word row 1 and each compound row 2, and
   * getView picks the layout from it.
   */
  private static final int TYPE_COMPOUND = 2;
  private static final int TYPE_WORD = 1;
  /**
   * Package-visible, like context, requests, items, the pending rows and the request ids, because
   * DictationResultCallback reads and writes them directly.
   */
  BaseAdapter adapter;
  private TextView backButton;
  private DialogInterface.OnCancelListener cancelListener;
  private ContinueListener continueListener;
  private TextView continueButton;
  Context context;
  private Dialog dialog;
  private ArrayList<Dictation> dictations;
  private TextView finishButton;
  private Typeface hanziTypeface;
  /**
   * requests, items and dictations stay index-aligned, with one entry per row in list order; the
   * callback and the detail click both rely on this.
   */
  ArrayList<CollectionItem> requests;
  List<ResultItem> items;
  /**
   * The row whose add or remove request is in flight. Only one of each is held, so a second tap
   * before the reply replaces it; the callback clears it when the reply arrives.
   */
  ResultItem pendingAddItem = null;
  ResultItem pendingRemoveItem = null;
  private CollectionListener resultCallback = null;
  private ListView resultListView;
  private Typeface pinyinTypeface;
  int queryRequestId;
  int addRequestId;
  int removeRequestId;

  public DictationResultDialog(Context paramContext)
  {
    context = paramContext;
    dialog = new Dialog(paramContext);
    // It has to be requested before setContentView or the platform throws.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dictation_resutl_dialog);
    hanziTypeface = FontUtils.getTypeface(context, FontUtils.TYPE_HANZI);
    pinyinTypeface = FontUtils.getTypeface(context, FontUtils.TYPE_PINYIN);
    requests = new ArrayList<CollectionItem>();
    // Request ids derived from this instance so callbacks can be matched to it
    int base = hashCode();
    // Three consecutive ids keep the three kinds of reply apart; for example, a hash of 100 gives
    // 100, 101 and 102.
    queryRequestId = base + 0;
    addRequestId = base + 1;
    removeRequestId = base + 2;
  }

  /**
   * The null check makes repeated showResults calls register a single listener. The same object is
   * later handed to unregisterListener.
   */
  private void registerCallback()
  {
    if (resultCallback == null)
    {
      resultCallback = new DictationResultCallback(this);
      CollectionManager.getInstance(context).registerListener(resultCallback);
    }
  }

  /**
   * Runs from the dismiss listener. Nulling the field lets a later showResults register again.
   */
  private void unregisterCallback()
  {
    if (resultCallback != null)
    {
      CollectionManager.getInstance(context).unregisterListener(resultCallback);
      resultCallback = null;
    }
  }

  /**
   * No query is sent for an empty request list. The reply comes back through onQueryResult under
   * queryRequestId.
   */
  private void syncFavorites()
  {
    if ((requests != null) && (!requests.isEmpty()))
    CollectionManager.getInstance(context).queryItems(queryRequestId, requests);
  }

  /**
   * A null or empty result leaves the dialog unshown and registers nothing. The callback is
   * registered before buildItems because buildItems ends by sending the favorites query.
   */
  public void showResults(ArrayList<Dictation> result) {
    if ((result == null) || (result.size() == 0))
      return;
    registerCallback();
    buildItems(result);
    // These views come from the layout set in the constructor, so the lookups work before the
    // dialog is shown.
    resultListView = ((ListView)dialog.findViewById(R.id.dictation_result_listview));
    backButton = ((TextView)dialog.findViewById(R.id.dictation_result_back_button));
    continueButton = ((TextView)dialog.findViewById(R.id.dictation_result_continue));
    finishButton = ((TextView)dialog.findViewById(R.id.dictation_result_finish));
    adapter = new DictationResultAdapter();
    resultListView.setAdapter(adapter);
    backButton.setOnClickListener(this);
    finishButton.setOnClickListener(this);
    continueButton.setOnClickListener(this);
    dialog.setOnCancelListener(this);
    // Cancelling a dialog also dismisses it, so leaving through a button, back or cancel drops the
    // collection listener.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface paramDialogInterface)
      {
        unregisterCallback();
      }
    });
    // Window attributes are applied before show, giving a full-width dialog at the bottom with no
    // decor padding.
    configureWindow();
    dialog.show();
  }

  private void configureWindow()
  {
    Window localWindow = this.dialog.getWindow();
    localWindow.setGravity(Gravity.BOTTOM);
    localWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    localWindow.setAttributes(localLayoutParams);
  }

  /**
   * Rebuilds all three parallel lists from scratch, and dictations without word info are skipped
   * entirely. Each remaining dictation adds its word row first, then one row per compound. Every
   * compound gets its own Dictation wrapper so the detail screen sees the same index as the row.
   * The book id is passed to each request as a string.
   */
  private void buildItems(ArrayList<Dictation> paramArrayList)
  {
    this.items = new LinkedList<ResultItem>();
    this.dictations = new ArrayList<Dictation>();
    this.requests.clear();
    Iterator<Dictation> iterator = paramArrayList.iterator();
    while (iterator.hasNext()) {
      Dictation objT = iterator.next();
      if (objT.mWordInfo != null)
      {
        ResultItem resultI = new ResultItem(objT.mWordInfo, 1);
        this.items.add(resultI);
        this.dictations.add(objT);
        this.requests.add(new DictationWord(objT.mWordInfo.mWord, ""+objT.mWordInfo.mBookId));
        ResultItem resultItemI;
        if (objT.mArrayCizus != null) {
          int len = objT.mArrayCizus.length;
          int i = 0;
          while (i < len)
          {
            Dictation cizu = new Dictation(objT.mArrayCizus[i]);
            resultItemI = new ResultItem(objT.mArrayCizus[i], 2);
            // The three checks run in order and later ones overwrite earlier ones. With three
            // compounds the positions become 1, 0 (left at default) and 2. With one compound, i is
            // both 0 and len-1 and len is 1, so the position goes 1, then 2, then 3, and ends as
            // single.
            if (i == 0)
            {
              resultItemI.linePosition = 1;
            }
            if (i == len - 1)
            {
              resultItemI.linePosition = 2;
            }
            if (len == 1)
            {
              resultItemI.linePosition = 3;
            }
            this.items.add(resultItemI);
            this.dictations.add(cizu);
            this.requests.add(new DictationWord(cizu.mWordInfo.mWord, ""+cizu.mWordInfo.mBookId));
            i += 1;
          }
        }
      }
    }

    // The query is sent only after all three lists are complete, so the reply's indices line up
    // with items.
    syncFavorites();
  }

  public void dismiss()
  {
    this.dialog.dismiss();
  }

  public boolean isShowing()
  {
    return this.dialog.isShowing();
  }

  public void setCancelListener(DialogInterface.OnCancelListener paramOnCancelListener)
  {
    this.cancelListener = paramOnCancelListener;
  }

  public void setContinueListener(ContinueListener paramContinueListener)
  {
    this.continueListener = paramContinueListener;
  }

  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    // Only forwards the cancel; the dismiss listener set in showResults handles unregistering.
    if (this.cancelListener != null)
      this.cancelListener.onCancel(paramDialogInterface);
  }

  /**
   * Only re-sends the favorites query, and the list redraws when the reply arrives. It does
   * nothing until showResults has built the adapter and items.
   */
  public void refresh()
  {
    if ((adapter != null) && (items != null))
    {
      syncFavorites();
    }
  }

  @Override
  public void onClick(View paramView)
  {
    // The buttons are compared with the views found in showResults.
    if (paramView.equals(this.backButton))
    {
      dismiss();
    }
    else if (paramView.equals(this.continueButton))
    {
      // Both continue and finish call dismiss afterwards, which also unregisters the collection
      // callback.
      this.continueListener.onContinue();
      dismiss();
    }
    else if (paramView.equals(this.finishButton))
    {
      ((Activity)this.context).finish();
      // finish requires the constructor's context to be an Activity, as does the null-view path in
      // getView.
      dismiss();
    }
  }

  /**
   * Backs the result list from items. For each item it builds a word row or a compound row and
   * wires the row's favorite buttons and its tap-through to the detail screen.
   */
  public class DictationResultAdapter extends BaseAdapter
          implements View.OnClickListener
  {
    /**
     * The service is looked up by the same string as Context.LAYOUT_INFLATER_SERVICE.
     */
    private LayoutInflater inflater = (LayoutInflater)DictationResultDialog.this.context.getSystemService("layout_inflater");

    public DictationResultAdapter()
    {
    }

    @Override
    public int getViewTypeCount()
    {
      return 2;
    }

    @Override
    public int getCount()
    {
      // items is always set here, because the adapter is only created in showResults after
      // buildItems.
      return DictationResultDialog.this.items.size();
    }

    @Override
    public Object getItem(int paramInt)
    {
      return DictationResultDialog.this.items.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt)
    {
      return paramInt;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      ResultItem resultItem = DictationResultDialog.this.items.get(paramInt);
      View view = paramView;

      // itemType picks the binder. Each binder returns null when a row's pinyin count does not
      // match its character count.
      if (resultItem.itemType == TYPE_WORD)
        view = bindSingleCharItem(paramView, paramInt);
      else if (resultItem.itemType == TYPE_COMPOUND)
        view = bindCompoundItem(paramView, resultItem);

      // A null view means the pinyin and characters disagreed. A blank placeholder View is
      // returned and the hosting activity is finished.
      if (view == null)
      {
        view = new View(DictationResultDialog.this.context);
        ((Activity)DictationResultDialog.this.context).finish();
      }
      else {
        ItemViewHolder itemViewHolder = (ItemViewHolder)view.getTag();
        // Favorite buttons appear only for words from the book in the user's current db cache, and
        // then exactly one of them shows. Rows from other books hide both.
        if (resultItem.word.mBookId == UserManager.getDbCache(DictationResultDialog.this.context).bookId)
        {
          if (resultItem.favorite)
          {
            // Exactly one of the two buttons shows, matching the row's favorite flag.
            itemViewHolder.addFavoriteButton.setVisibility(View.GONE);
            itemViewHolder.removeFavoriteButton.setVisibility(View.VISIBLE);
          }
          else
          {
            itemViewHolder.removeFavoriteButton.setVisibility(View.GONE);
            itemViewHolder.addFavoriteButton.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          itemViewHolder.addFavoriteButton.setVisibility(View.GONE);
          itemViewHolder.removeFavoriteButton.setVisibility(View.GONE);
        }
        // Listeners and tags are set on every bind, not only at inflation, because a recycled view
        // would otherwise act on the row it showed before. The root's tag holds the row index read
        // by onClick, and the button tags hold the Word read by the favorite listeners.
        itemViewHolder.removeFavoriteButton.setOnClickListener(new FavoriteRemoveListener(itemViewHolder.addFavoriteButton, resultItem));
        itemViewHolder.addFavoriteButton.setOnClickListener(new FavoriteAddListener(itemViewHolder.removeFavoriteButton, resultItem));
        itemViewHolder.root.setOnClickListener(this);
        itemViewHolder.root.setTag(Integer.valueOf(paramInt));
        itemViewHolder.removeFavoriteButton.setTag(resultItem.word);
        itemViewHolder.addFavoriteButton.setTag(resultItem.word);
      }
      return view;
    }

    private View bindCompoundItem(View convertView, ResultItem item)
    {
      // Pinyin holds one syllable per character, separated by "%". For example, a two-character
      // word with pinyin "x%y" splits into two entries. A mismatched count is reported through
      // DebugUtils and the row is not drawn.
      String[] pinyins = item.word.mWordPinyin.split("%");
      int count = pinyins.length;
      if ((count == 0) || (count != item.word.mWord.length()))
      {
        DebugUtils.throwIfDebuggableWithMessage(item.word.mWord);
        convertView = null;
      }
      else
      {
        // A recycled view is reused only when its id matches the compound layout's line id.
        // Otherwise the compound layout is inflated and its holder is cached in the tag.
        if ((convertView == null) || (convertView.getId() != R.id.dictation_result_item_zuci_line))
        {
          ItemViewHolder holder = new ItemViewHolder();

          convertView = inflater.inflate(R.layout.dictation_result_listview_item_zuci,
            null);
          holder.root = ((LinearLayout)convertView.findViewById(R.id.dictation_result_item));
          holder.lineView0 = convertView.findViewById(R.id.dictation_result_item_line0);
          holder.lineView1 = convertView.findViewById(R.id.dictation_result_item_line1);
          holder.lineView2 = convertView.findViewById(R.id.dictation_result_item_line2);
          holder.lineView3 = convertView.findViewById(R.id.dictation_result_item_line3);
          holder.pinyinView0 = ((TextView)convertView.findViewById(R.id.dictation_result_item_pinyin0));
          holder.pinyinView1 = ((TextView)convertView.findViewById(R.id.dictation_result_item_pinyin1));
          holder.pinyinView2 = ((TextView)convertView.findViewById(R.id.dictation_result_item_pinyin2));
          holder.pinyinView3 = ((TextView)convertView.findViewById(R.id.dictation_result_item_pinyin3));
          holder.hanziView0 = ((TextView)convertView.findViewById(R.id.dictation_result_item_hanzi0));
          holder.hanziView1 = ((TextView)convertView.findViewById(R.id.dictation_result_item_hanzi1));
          holder.hanziView2 = ((TextView)convertView.findViewById(R.id.dictation_result_item_hanzi2));
          holder.hanziView3 = ((TextView)convertView.findViewById(R.id.dictation_result_item_hanzi3));

          holder.addFavoriteButton = convertView.findViewById(R.id.dictation_result_add_favorite);
          holder.removeFavoriteButton = convertView.findViewById(R.id.dictation_result_delete_favorite);
          holder.topLine = ((ImageView)convertView.findViewById(R.id.dictation_result_item_top_line));
          holder.bottomLine = ((ImageView)convertView.findViewById(R.id.dictation_result_item_bottom_line));
          holder.bottomBlueLine = ((ImageView)convertView.findViewById(R.id.dictation_result_item_bottom_blue_line));
          holder.hanziView0.setTypeface(DictationResultDialog.this.hanziTypeface);
          holder.hanziView1.setTypeface(DictationResultDialog.this.hanziTypeface);
          holder.hanziView2.setTypeface(DictationResultDialog.this.hanziTypeface);
          holder.hanziView3.setTypeface(DictationResultDialog.this.hanziTypeface);
          holder.pinyinView0.setTypeface(DictationResultDialog.this.pinyinTypeface);
          holder.pinyinView1.setTypeface(DictationResultDialog.this.pinyinTypeface);
          holder.pinyinView2.setTypeface(DictationResultDialog.this.pinyinTypeface);
          holder.pinyinView3.setTypeface(DictationResultDialog.this.pinyinTypeface);
          convertView.setTag(holder);
        }
        ItemViewHolder viewHolder = (ItemViewHolder) convertView.getTag();

        // First and middle rows draw the plain bottom line, while last and single rows draw the
        // blue bottom line instead. Only first and single rows draw the top line.
        if (item.linePosition == POSITION_FIRST)
        {
          viewHolder.topLine.setVisibility(View.VISIBLE);
          viewHolder.bottomLine.setVisibility(View.VISIBLE);
          viewHolder.bottomBlueLine.setVisibility(View.GONE);
        }

        if (item.linePosition == POSITION_MIDDLE)
        {
          viewHolder.topLine.setVisibility(View.GONE);
          viewHolder.bottomLine.setVisibility(View.VISIBLE);
          viewHolder.bottomBlueLine.setVisibility(View.GONE);
        }

        if (item.linePosition == POSITION_SINGLE)
        {
          viewHolder.topLine.setVisibility(View.VISIBLE);
          viewHolder.bottomLine.setVisibility(View.GONE);
          viewHolder.bottomBlueLine.setVisibility(View.VISIBLE);
        }

        if (item.linePosition == POSITION_LAST)
        {
          viewHolder.topLine.setVisibility(View.GONE);
          viewHolder.bottomLine.setVisibility(View.GONE);
          viewHolder.bottomBlueLine.setVisibility(View.VISIBLE);
        }

        // Fills one cell per character, up to four, and hides the divider lines after the last
        // filled cell. For example, a count of 2 fills cells 0 and 1, shows lineView1 and hides
        // lineView2 and lineView3; lineView0 is never touched.
        switch (count)
        {
          case 1:
            viewHolder.pinyinView0.setText(pinyins[0]);
            viewHolder.hanziView0.setText(item.word.mWord.subSequence(0, 1));
            viewHolder.lineView1.setVisibility(TianZiView.GONE);
            viewHolder.lineView2.setVisibility(TianZiView.GONE);
            viewHolder.lineView3.setVisibility(TianZiView.GONE);
            break;
          case 2:
            viewHolder.pinyinView0.setText(pinyins[0]);
            viewHolder.hanziView0.setText(item.word.mWord.subSequence(0, 1));
            viewHolder.pinyinView1.setText(pinyins[1]);
            viewHolder.hanziView1.setText(item.word.mWord.subSequence(1, 2));
            viewHolder.lineView1.setVisibility(TianZiView.VISIBLE);
            viewHolder.lineView2.setVisibility(TianZiView.GONE);
            viewHolder.lineView3.setVisibility(TianZiView.GONE);
            break;
          case 3:
            viewHolder.pinyinView0.setText(pinyins[0]);
            viewHolder.hanziView0.setText(item.word.mWord.subSequence(0, 1));
            viewHolder.pinyinView1.setText(pinyins[1]);
            viewHolder.hanziView1.setText(item.word.mWord.subSequence(1, 2));
            viewHolder.pinyinView2.setText(pinyins[2]);
            viewHolder.hanziView2.setText(item.word.mWord.subSequence(2, 3));
            viewHolder.lineView1.setVisibility(TianZiView.VISIBLE);
            viewHolder.lineView2.setVisibility(TianZiView.VISIBLE);
            viewHolder.lineView3.setVisibility(TianZiView.GONE);
            break;
          case 4:
            viewHolder.pinyinView0.setText(pinyins[0]);
            viewHolder.hanziView0.setText(item.word.mWord.subSequence(0, 1));
            viewHolder.pinyinView1.setText(pinyins[1]);
            viewHolder.hanziView1.setText(item.word.mWord.subSequence(1, 2));
            viewHolder.pinyinView2.setText(pinyins[2]);
            viewHolder.hanziView2.setText(item.word.mWord.subSequence(2, 3));
            viewHolder.pinyinView3.setText(pinyins[3]);
            viewHolder.hanziView3.setText(item.word.mWord.subSequence(3, 4));
            viewHolder.lineView1.setVisibility(TianZiView.VISIBLE);
            viewHolder.lineView2.setVisibility(TianZiView.VISIBLE);
            viewHolder.lineView3.setVisibility(TianZiView.VISIBLE);
        }

      }
      return convertView;
    }

    /**
     * Takes the position rather than the item because the bottom line depends on the next row.
     * Characters go into TianZiView cells, so only the pinyin views get a typeface here.
     */
    private View bindSingleCharItem(View convertView, int pos)
    {
      ResultItem item = DictationResultDialog.this.items.get(pos);
      String[] pinyins = item.word.mWordPinyin.split("%");

      int count = pinyins.length;
      if ((count == 0) || (count != item.word.mWord.length()))
      {
        DebugUtils.throwIfDebuggableWithMessage(item.word.mWord);
        convertView = null;
      }
      else
      {
        ItemViewHolder holder = new ItemViewHolder();

        // Reuse follows the same rule as for compound rows, checked against the word layout's line
        // id.
        if ((convertView == null) || (convertView.getId() != R.id.dictation_result_item_sehengzici_line))
        {
          convertView = inflater.inflate(R.layout.dictation_result_listview_item_shengzici, null);
          holder.root = ((LinearLayout) convertView.findViewById(R.id.dictation_result_item));
          holder.lineView0 = convertView.findViewById(R.id.dictation_result_item_line0);
          holder.lineView1 = convertView.findViewById(R.id.dictation_result_item_line1);
          holder.lineView2 = convertView.findViewById(R.id.dictation_result_item_line2);
          holder.lineView3 = convertView.findViewById(R.id.dictation_result_item_line3);
          holder.pinyinView0 = ((TextView) convertView.findViewById(R.id.dictation_result_item_pinyin0));
          holder.pinyinView1 = ((TextView) convertView.findViewById(R.id.dictation_result_item_pinyin1));
          holder.pinyinView2 = ((TextView) convertView.findViewById(R.id.dictation_result_item_pinyin2));
          holder.pinyinView3 = ((TextView) convertView.findViewById(R.id.dictation_result_item_pinyin3));
          holder.tianZiView0 = ((TianZiView)convertView.findViewById(R.id.dictation_result_item_hanzi0));
          holder.tianZiView1 = ((TianZiView)convertView.findViewById(R.id.dictation_result_item_hanzi1));
          holder.tianZiView2 = ((TianZiView)convertView.findViewById(R.id.dictation_result_item_hanzi2));
          holder.tianZiView3 = ((TianZiView)convertView.findViewById(R.id.dictation_result_item_hanzi3));
          holder.addFavoriteButton = convertView.findViewById(R.id.dictation_result_add_favorite);
          holder.removeFavoriteButton = convertView.findViewById(R.id.dictation_result_delete_favorite);
          holder.bottomLine = (ImageView)convertView.findViewById(R.id.dictation_result_bottom_cut_line);
          holder.pinyinView0.setTypeface(DictationResultDialog.this.pinyinTypeface);
          holder.pinyinView1.setTypeface(DictationResultDialog.this.pinyinTypeface);
          holder.pinyinView2.setTypeface(DictationResultDialog.this.pinyinTypeface);
          holder.pinyinView3.setTypeface(DictationResultDialog.this.pinyinTypeface);
          convertView.setTag(holder);
        }
        ItemViewHolder viewHolder = (ItemViewHolder)convertView.getTag();

        // The last row always shows the bottom cut line. Otherwise the bottom cut line is hidden
        // when compounds follow this character and shown when another character follows.
        if (pos < (-1 + getCount()))
        {
          // items is a LinkedList, so get(pos + 1) walks the list from one end.
          if (DictationResultDialog.this.items.get(1 + pos).itemType == TYPE_COMPOUND )
          {
            viewHolder.bottomLine.setVisibility(TianZiView.GONE);
          }
          else {
            viewHolder.bottomLine.setVisibility(TianZiView.VISIBLE);
          }
        }
        else
        {
          viewHolder.bottomLine.setVisibility(TianZiView.VISIBLE);
        }

        // Same cell filling as for compound rows, but the characters are drawn with setHanziText
        // on the TianZiView cells.
        switch (count)
        {
          case 1:
            viewHolder.pinyinView0.setText(pinyins[0]);
            viewHolder.tianZiView0.setHanziText(item.word.mWord.subSequence(0, 1));
            viewHolder.lineView1.setVisibility(TianZiView.GONE);
            viewHolder.lineView2.setVisibility(TianZiView.GONE);
            viewHolder.lineView3.setVisibility(TianZiView.GONE);
            break;
          case 2:
            viewHolder.pinyinView0.setText(pinyins[0]);
            viewHolder.tianZiView0.setHanziText(item.word.mWord.subSequence(0, 1));
            viewHolder.pinyinView1.setText(pinyins[1]);
            viewHolder.tianZiView1.setHanziText(item.word.mWord.subSequence(1, 2));
            viewHolder.lineView1.setVisibility(TianZiView.VISIBLE);
            viewHolder.lineView2.setVisibility(TianZiView.GONE);
            viewHolder.lineView3.setVisibility(TianZiView.GONE);
            break;
          case 3:
            viewHolder.pinyinView0.setText(pinyins[0]);
            viewHolder.tianZiView0.setHanziText(item.word.mWord.subSequence(0, 1));
            viewHolder.pinyinView1.setText(pinyins[1]);
            viewHolder.tianZiView1.setHanziText(item.word.mWord.subSequence(1, 2));
            viewHolder.pinyinView2.setText(pinyins[2]);
            viewHolder.tianZiView2.setHanziText(item.word.mWord.subSequence(2, 3));
            viewHolder.lineView1.setVisibility(TianZiView.VISIBLE);
            viewHolder.lineView2.setVisibility(TianZiView.VISIBLE);
            viewHolder.lineView3.setVisibility(TianZiView.GONE);
            break;
          case 4:
            viewHolder.pinyinView0.setText(pinyins[0]);
            viewHolder.tianZiView0.setHanziText(item.word.mWord.subSequence(0, 1));
            viewHolder.pinyinView1.setText(pinyins[1]);
            viewHolder.tianZiView1.setHanziText(item.word.mWord.subSequence(1, 2));
            viewHolder.pinyinView2.setText(pinyins[2]);
            viewHolder.tianZiView2.setHanziText(item.word.mWord.subSequence(2, 3));
            viewHolder.pinyinView3.setText(pinyins[3]);
            viewHolder.tianZiView3.setHanziText(item.word.mWord.subSequence(3, 4));
            viewHolder.lineView1.setVisibility(TianZiView.VISIBLE);
            viewHolder.lineView2.setVisibility(TianZiView.VISIBLE);
            viewHolder.lineView3.setVisibility(TianZiView.VISIBLE);
        }
      }

      return convertView;
    }

    /**
     * Opens the detail screen at the tapped row. dictations has one entry per row in the same
     * order, so the index from the root's tag addresses the same word there. param_is_dictation is
     * sent as false.
     */
    @Override
    public void onClick(View paramView)
    {
      int num = ((Integer)paramView.getTag());
      Intent localIntent = new Intent(context, DetailSlidingActivity.class);
      localIntent.putParcelableArrayListExtra("list", dictations);
      localIntent.putExtra("index", num);
      localIntent.putExtra("param_is_dictation", false);
      context.startActivity(localIntent);
    }

    /**
     * Shared by both layouts. Word rows fill the tianZi cells and a single bottomLine, compound
     * rows fill the hanzi text cells and all three lines, and fields a layout does not bind stay
     * null.
     */
    private class ItemViewHolder
    {
      LinearLayout root;
      TextView pinyinView0;
      TextView pinyinView1;
      TextView pinyinView2;
      TextView pinyinView3;
      TianZiView tianZiView0;
      TianZiView tianZiView1;
      TianZiView tianZiView2;
      TianZiView tianZiView3;
      TextView hanziView0;
      TextView hanziView1;
      TextView hanziView2;
      TextView hanziView3;
      View lineView0;
      View lineView1;
      View lineView2;
      View lineView3;
      View addFavoriteButton;
      View removeFavoriteButton;
      ImageView topLine;
      ImageView bottomLine;
      ImageView bottomBlueLine;

      private ItemViewHolder()
      {
      }
    }

    /**
     * Builds a DictationWord from the tapped button's Word, using its book id, kewenId and text,
     * and asks the manager to remove it. The row's flag is cleared only when onRemoveResult
     * reports success.
     */
    private class FavoriteRemoveListener
            implements View.OnClickListener
    {
      private View view;
      private DictationResultDialog.ResultItem item;

      public FavoriteRemoveListener(View view, DictationResultDialog.ResultItem item)
      {
        this.view = view;
        this.item = item;
      }

      @Override
      public void onClick(View v)
      {
        Word word = (Word) v.getTag();

        FavoriteData.WordEntry entry = new FavoriteData.WordEntry();
        entry.bookId = word.mBookId;
        entry.kewenId = word.mKewenId;
        entry.word = word.mWord;

        DictationWord item = DictationWord.fromWordEntry(entry);

        // Recorded so onRemoveResult knows which row to mark as not favorite.
        DictationResultDialog.this.pendingRemoveItem = this.item;
        CollectionManager.getInstance(DictationResultDialog.this.context).removeItem(DictationResultDialog.this.removeRequestId, item);

        Analytics.onEvent(DictationResultDialog.this.context, "dictate_favorites_click");
      }
    }

    /**
     * Turns the tapped button's Word into a timestamped entry and asks the manager to add it. The
     * row becomes favorite only when onItemAdded reports success.
     */
    private class FavoriteAddListener
            implements View.OnClickListener
    {
      private View view;
      private DictationResultDialog.ResultItem item;

      public FavoriteAddListener(View view, DictationResultDialog.ResultItem item)
      {
        this.view = view;
        this.item = item;
      }

      @Override
      public void onClick(View v)
      {
        Word word = (Word) v.getTag();

        int wordType;
        // The entry type depends on length: text of one character or fewer gives 4, and longer
        // words give 1.
        if (word.mWord.length() <= 1)
          wordType = 4;
        else
          wordType = 1;

        DictationWord item = DictationWord.fromWordEntry(new FavoriteData.WordEntry(word, wordType, System.currentTimeMillis()));

        // Recorded so onItemAdded knows which row to mark as favorite.
        DictationResultDialog.this.pendingAddItem = this.item;
        CollectionManager.getInstance(DictationResultDialog.this.context).addItem(DictationResultDialog.this.addRequestId, item);

        Analytics.onEvent(DictationResultDialog.this.context, "dictate_favorites_click");
      }
    }
  }

  /**
   * Invoked when the continue button is tapped, just before the dialog dismisses itself.
   */
  public static abstract interface ContinueListener
  {
    public abstract void onContinue();
  }

  /**
   * One list row: the Word shown, whether it is a word (1) or a compound (2), its separator
   * position (used only by compound rows) and its favorite flag. The flag starts false and is set
   * by the callback.
   */
  public class ResultItem
  {
    public boolean favorite;
    public int itemType;
    public int linePosition;
    public Word word;

    public ResultItem(Word word, int itemType)
    {
      this.itemType = itemType;
      this.word = word;
    }
  }
}
