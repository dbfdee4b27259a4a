/*
 * Dialog offering to finish a building's (or habitat's) maturity at once for a cost. The
 * constructor inflates the layout, wires both buttons and calls `initWithCell`, which stores the
 * cell, fills the countdown, cost and thumbnail, then starts a one-second `Timer`. Each tick posts
 * `setMaturityTimingLabel` to the UI thread, and the dialog closes itself once the countdown
 * reaches zero. Buying checks `favorAmount`, asks `BoardManager` to fertilize the cell and
 * refreshes the cell's view.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FertilizeBuildingDialogView extends DialogView
{
  protected Context context;

  protected Button buyWithGemsButton;
  protected Button closeButton;
  protected TextView timingLabel;
  protected TextView description;
  protected TextView gemsLabel;

  protected S8ImageView imageView;

  private Cell cell;
  private Timer      timer;

  private static final float REFRESHFREQUENCY = 1.0f;

  /**
   * Holds the dialog so each timer tick can refresh its countdown label.
   */
  class MaturityTimingRunnable implements Runnable
  {
    private FertilizeBuildingDialogView fbedView;

    public MaturityTimingRunnable(FertilizeBuildingDialogView fbView)
    {
      fbedView = fbView;

    }

    public void run()
    {
      fbedView.setMaturityTimingLabel();
    }
  }

  public FertilizeBuildingDialogView(Context context, Cell cell)
  {
    super(context);
    this.context = context;

    S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("fertilize_building_dialog_view"), this, true);

    buyWithGemsButton = (Button)findViewById(ResourceHelper.getId("buy_with_gems_button"));
    closeButton = (Button)findViewById(ResourceHelper.getId("close_button"));
    imageView = (S8ImageView)findViewById(ResourceHelper.getId("image_view"));
    timingLabel = (TextView)findViewById(ResourceHelper.getId("timing_label"));
    description = (TextView)findViewById(ResourceHelper.getId("description"));
    gemsLabel = (TextView)findViewById(ResourceHelper.getId("gems_label"));

    buyWithGemsButton.setOnClickListener(new OnClickListener()
    {
      public void onClick(View view)
      {
        FertilizeBuildingDialogView.this.instantComplete();
      }
    });

    closeButton.setOnClickListener(new OnClickListener()
    {
      public void onClick(View view)
      {
        FertilizeBuildingDialogView.this.closeButtonClicked();
      }
    });

    initWithCell(cell);
  }

  public static FertilizeBuildingDialogView getViewWithCell(Context context, Cell newCell)
  {
    return new FertilizeBuildingDialogView(context, newCell);
  }

  public void clearTimer()
  {
    if (timer != null)
    {
      timer.cancel();
      // Nulled so a later `initTimer` can create a new timer; a cancelled `Timer` cannot be
      // reused.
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
    // The timer is cancelled before closing so no tick touches the closed dialog.
    clearTimer();
    super.dismiss();
  }

  public void initTimer()
  {
    if (timer == null)
    {
      // The timer name reads `cell.itemId`, so the cell must already be set, as `initWithCell`
      // ensures.
      timer = new Timer("FertilizeBuildingDialogView for itemId" + cell.itemId);
      Runnable actualTask = new MaturityTimingRunnable(this);
      TimerTask task = new TimerTask() {
        private final Runnable task = actualTask;

        @Override
        public void run() {
          // The tick runs on the `Timer` thread, so the view update is posted to the UI thread.
          RootAppBase.runOnUiThread(task);
        }
      };

      // First tick after 100 ms, then every 1000 ms at a fixed rate.
      timer.scheduleAtFixedRate(task, 100, (long)(REFRESHFREQUENCY * 1000));
    }
  }

  protected void initWithCell(Cell newCell)
  {

    // Stored first, because the label, cost, image and timer all read it.
    cell = newCell;

    setMaturityTimingLabel();
    int now = GameContext.instance().now();
    // The cost depends on the current time but is written only here; timer ticks update the
    // countdown, not this price.
    gemsLabel.setText(String.valueOf(cell.fertilizeBuildingCost(now)));

    imageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(cell.getItem().imagePath));

    initTimer();
  }

  public void instantComplete()
  {
    // The cost is worked out again at click time, so it can differ from the price shown when the
    // dialog opened.
    int favorCost = cell.fertilizeBuildingCost(GameContext.instance().now());
    if (GameContext.instance().userInfo.favorAmount < favorCost)
    {
      DialogManager.instance().showDialog(context, "dialogInsufficientFP");
      return;
    }

    // On failure the dialog stays open and the cell is not refreshed.
    boolean success = BoardManager.instance().fertilizeBuilding(cell);
    if (!success)
    {
      return;
    }

    cell.refreshView();
    dismiss();
  }

  public void setMaturityTimingLabel()
  {
    // The cell's start time is treated as the maturity moment, e.g. start 1000 and now 940 leave
    // 60 seconds.
    int secondsLeft = cell.getStartTime() - GameContext.instance().now();
    if (secondsLeft < 0)
    {
      secondsLeft = 0;
    }

    // Overdue or zero closes the dialog instead of showing a time.
    if (secondsLeft == 0)
    {
      closeButtonClicked();
    }
    else if (RootAppBase.ANIMAL_STORY())
    {
        // Animal items use the habitat string with the time only; other items use the building
        // string with the item name and then the time.
        if(cell.getItem().isAnimal())
        {
            String timeLeftStr = StringUtil.stringWithTimeFormat(secondsLeft);
            timingLabel.setText(String.format(Locale.ENGLISH, context.getResources().getString(ResourceHelper.getString("s_habitat_maturity_time")),timeLeftStr));
        }
        else
        {
            String timeLeftStr = StringUtil.stringWithTimeFormat(secondsLeft);
            timingLabel.setText(String.format(Locale.ENGLISH, context.getResources().getString(ResourceHelper.getString("s_building_maturity_time")),cell.getItem().name,timeLeftStr));
        }
    }
    else
    {
      String timeLeftStr = StringUtil.stringWithTimeFormat(secondsLeft);
      // Here the building string gets only the time argument.
      timingLabel.setText(String.format(Locale.ENGLISH, context.getResources().getString(ResourceHelper.getString("s_building_maturity_time")),timeLeftStr));
    }
  }
}
