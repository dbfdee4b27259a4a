/*
 * Dialog offering to finish an expansion's maturity at once for a cost. The constructor inflates
 * the layout, wires both buttons, then `initWithId` loads the expansion, fills the countdown and
 * cost labels and starts a one-second `Timer`. Each tick posts `setMaturityTimingLabel` to the UI
 * thread; once the countdown reaches zero the dialog closes. `dismiss` cancels the timer before
 * closing. Buying checks the user's `favorAmount`, asks `BoardManager` to fertilize, then
 * refreshes the land and expansion views.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.Timer;
import java.util.TimerTask;

public class FertilizeBlockExpansionDialogView extends DialogView
{
  protected Context context;

  protected Button buyWithGemsButton;
  protected Button closeButton;
  protected TextView timingLabel;
  protected TextView description;
  protected TextView gemsLabel;

  private Timer      timer;
  /**
   * Seconds between countdown refreshes; `initTimer` multiplies by 1000 for milliseconds.
   */
  private static final float REFRESHFREQUENCY = 1.0f;

  protected int expansionId;
  protected boolean isForPendingExpansion;
  
  /**
   * Holds the dialog so each timer tick can refresh its countdown label.
   */
  class MaturityTimingRunnable implements Runnable
  {
    private FertilizeBlockExpansionDialogView fbedView;

    public MaturityTimingRunnable(FertilizeBlockExpansionDialogView fbView)
    {
      fbedView = fbView;

    }

    public void run()
    {
      fbedView.setMaturityTimingLabel();
    }
  }

  public FertilizeBlockExpansionDialogView(Context context, int expansionId, boolean forPendingExpansion)
  {
    super(context);
    this.context = context;

    S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("fertilize_block_expansion_dialog_view"), this, true);

    buyWithGemsButton = (Button)findViewById(ResourceHelper.getId("buy_with_gems_button"));
    closeButton = (Button)findViewById(ResourceHelper.getId("close_button"));
    timingLabel = (TextView)findViewById(ResourceHelper.getId("timing_label"));
    description = (TextView)findViewById(ResourceHelper.getId("description"));
    gemsLabel = (TextView)findViewById(ResourceHelper.getId("gems_label"));

    buyWithGemsButton.setOnClickListener(new OnClickListener()
    {
      public void onClick(View view)
      {
        FertilizeBlockExpansionDialogView.this.instantComplete();
      }
    });

    closeButton.setOnClickListener(new OnClickListener()
    {
      public void onClick(View view)
      {
        FertilizeBlockExpansionDialogView.this.closeButtonClicked();
      }
    });

    // Must come after the `findViewById` calls, because it writes to `gemsLabel` and
    // `timingLabel`.
    initWithId(expansionId, forPendingExpansion);
  }

  public static FertilizeBlockExpansionDialogView getViewWithId(Context context, int expansionId, boolean forPendingExpansion)
  {
    return new FertilizeBlockExpansionDialogView(context, expansionId, forPendingExpansion);
  }

  public void clearTimer()
  {
    if (timer != null)
    {
      timer.cancel();
      // Nulled because a cancelled `Timer` cannot be scheduled again; `initTimer` builds a fresh
      // one only when this is null.
      timer = null;
    }
  }

  public void closeButtonClicked()
  {
    dismiss();
  }

  @Override
  public void dismiss()
  {
    // The timer is cancelled first so no further ticks reach the dialog after it closes.
    clearTimer();
    super.dismiss();
  }

  public void initTimer()
  {
    // The null check means calling this twice starts only one timer.
    if (timer == null)
    {
      timer = new Timer("FertilizeBlockExpansionDialogView for expansion: " + this.expansionId);
      Runnable actualTask = new MaturityTimingRunnable(this);
      TimerTask task = new TimerTask() {
        private final Runnable task = actualTask;

        @Override
        public void run() {
          // `TimerTask`s run on the `Timer`'s own background thread, so the label update is posted
          // to the UI thread.
          RootAppBase.runOnUiThread(task);
        }
      };

      // First tick after 100 ms, then every 1000 ms at a fixed rate.
      timer.scheduleAtFixedRate(task, 100, (long)(REFRESHFREQUENCY * 1000));
    }
  }

  protected void initWithId(int newExpansionId, boolean forPendingExpansion)
  {
    isForPendingExpansion = forPendingExpansion;
    expansionId = newExpansionId;
    // The expansion is looked up by id as a string; its `fertilizeCost` is shown as the gem price.
    Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));

    setMaturityTimingLabel();
    gemsLabel.setText(String.valueOf(expansion.fertilizeCost));
    initTimer();
  }

  public void instantComplete()
  {
    // The cost is read again at click time, through the board's user expansion.
    int favorCost = GameContext.instance().board.userExpansion(expansionId).expansion().fertilizeCost;
    if (GameContext.instance().userInfo.favorAmount < favorCost)
    {
      // Too little balance opens the insufficient-funds dialog and leaves this one open.
      DialogManager.instance().showDialog(context, "dialogInsufficientFP");
      return;
    }

    boolean success = BoardManager.instance().fertilizeExpansion(expansionId);
    // On failure nothing is refreshed and the dialog stays open.
    if (!success)
    {
      return;
    }

    // The land, the on-board expansion model and its view are refreshed before the completion
    // message shows and the dialog closes.
    GameContext.instance().board.getLand().refreshView();
        
    OnBoardExpansion.instance().refresh();
    OnBoardExpansion.instance().refreshView();
    
    CallCenter.getGameActivity().showInfoMessage(AppBase.instance().getBaseContext().getResources().getString(ResourceHelper.getString("s_expansion_completed")), 0, 2);
    this.dismiss();
  }

  public void setMaturityTimingLabel()
  {
    UserExpansion userExpansion = GameContext.instance().board.userExpansion(expansionId);

    // A completed expansion leaves the label unchanged.
    if (!userExpansion.isComplete())
    {
      int secondsLeft = userExpansion.secondsToMaturity();
      // Overdue times count as zero, and zero closes the dialog instead of showing "0".
      if (secondsLeft < 0)
      {
        secondsLeft = 0;
      }

      if (secondsLeft == 0)
      {
        closeButtonClicked();
      }
      else
      {
        String timeLeftStr = StringUtil.stringWithTimeFormat(secondsLeft);
        timingLabel.setText(timeLeftStr);
      }
    }
  }
}
