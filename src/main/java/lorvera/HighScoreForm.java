/*
 * Collects a player's name, up to 6 characters, to store alongside a top score.
 */
package lorvera;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class HighScoreForm
    extends Form
    implements CommandListener {
  Command saveCommand = new Command("保存", Command.OK, 1);

  TextField nameField = new TextField("请输入姓名", "", 6, TextField.ANY);

  HighScoreForm() {
    super("恭喜进入前五名");
    addCommand(this.saveCommand);
    setCommandListener(this);
    append(nameField);
  }

  /**
   * Any command saves the name with the canvas score, clears the field for reuse, zeroes the
   * score, sets the canvas state to 2 and shows the canvas again.
   */
  public void commandAction(Command command, Displayable displayable) {
    LorveRa.canvas.scoreStore.addScore(nameField.getString(),
        LorveRa.canvas.score);
    nameField.setString("");

    LorveRa.canvas.score=0;
    LorveRa.canvas.state=2;
    Display.getDisplay(LorveRa.instance).setCurrent(LorveRa.canvas);
  }
}
