/*
 * Keeps a five-entry high-score table in a record store, with one record per rank (ids 1 to 5),
 * each holding an int score followed by a UTF name. Every public read opens the store, loads all
 * records into names and scores, and closes it again, so the arrays reflect the store as of the
 * last call. The constructor writes defaults into an empty store and then saves, leaving exactly
 * five records. openStore must come before loadScores, saveScores, deleteScore and closeStore,
 * which all use the open handle.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore
{
    private String storeName = "";
    private RecordStore store = null;

    /**
     * Parallel arrays with index 0 as the top rank.
     */
    public String[] names = new String[5];
    public int[] scores = new int[5];
    /**
     * Rows of the form name, three spaces, score, filled by updateDisplayLines.
     */
    public String[] displayLines = new String[5];

    public ScoreStore(String name)
    {
        storeName = name;
        openStore();
        loadScores();

        saveScores();

        closeStore();
    }

    public void closeStore()
    {
        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            System.out.println("Error closing" + e.toString());
        }
    }

    public void deleteScore(int index)
    {
        try
        {
            // index is used directly as a record id, and ids start at 1; afterwards the count is
            // no longer five, so the next save rebuilds the store.
            store.deleteRecord(index);
        }
        catch (Exception e)
        {
            System.out.println("Error del record" + e.toString());
        }
    }

    public void addScore(String newName, int newScore)
    {
        openStore();
        loadScores();

        boolean isInserted = false;

        // Inserts at the first rank whose score is strictly lower, so a tie goes below the
        // existing entry. Example: adding 70 to 100,80,60,40,20 stops at index 2, shifts 60 and 40
        // down, drops 20 and gives 100,80,70,60,40. A score of 20 or less changes nothing but is
        // still saved.
        for (int i = 0; (i < 5) & !isInserted; i++)
        {
            if ((scores[i] < newScore) & (i <= 4))
            {
                // move old entries down
                for (int j = 3; j >= i; j--)
                {
                    names[j + 1] = names[j];
                    scores[j + 1] = scores[j];
                }

                // now insert new entry
                scores[i] = newScore;
                names[i] = newName;

                // mark entry as inserted in array
                isInserted = true;
            }
        }

        saveScores();
        closeStore();
    }

    public void openStore()
    {
        try
        {
            store = RecordStore.openRecordStore(storeName, true);
        }
        catch (Exception e)
        {
            System.out.println("Error opening" + storeName + ":" + e.toString());
        }
    }

    public void loadScores()
    {
        try
        {
            if (store.getNumRecords() <= 0)
            {
                // An empty store gets the default table in memory only; saving is left to the
                // caller.
                resetDefaults();
            }
            else
            {
                // The buffer is reused and grown only when a record is larger. Leftover bytes
                // after a shorter record do no harm, because readInt and readUTF read only their
                // own lengths.
                byte[] data = new byte[5];

                for (int i = 0; i < store.getNumRecords(); i++)
                {
                    if (store.getRecordSize(i + 1) > data.length)
                    {
                        data = new byte[store.getRecordSize(i + 1)];
                    }

                    // Record ids are 1-based, hence i + 1 for array slot i.
                    store.getRecord(i + 1, data, 0);

                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);

                    scores[i] = dis.readInt();
                    names[i] = dis.readUTF();
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("Error reading record " + e.toString());
        }
    }

    public void saveScores()
    {
        try
        {
            // Any count other than five rebuilds the store with five new records, since ids are
            // never reused and must run 1 to 5; exactly five are overwritten in place by id.
            if (store.getNumRecords() != 5)
            {
                if (store.getNumRecords() > 0)
                {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore(storeName);
                    // Reopening with create set gives an empty store, so the adds below receive
                    // ids 1 to 5 in rank order.
                    openStore();
                }

                for (int i = 0; i < 5; i++)
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);

                    dos.writeInt(scores[i]);
                    dos.writeUTF(names[i]);

                    byte[] data = baos.toByteArray();
                    store.addRecord(data, 0, baos.size());

                    baos.close();
                    dos.close();
                }
            }
            else
            {
                for (int i = 0; i < 5; i++)
                {
                    // Each record is written in its own try, so one failure does not stop the
                    // rest.
                    try
                    {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);

                        dos.writeInt(scores[i]);
                        dos.writeUTF(names[i]);

                        byte[] data = baos.toByteArray();
                        store.setRecord(i + 1, data, 0, data.length);

                        baos.close();
                        dos.close();
                    }
                    catch (Exception e1)
                    {
                        System.out.println("Error adding record full" + i + e1.toString());
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("Error saving records" + e.toString());
        }
    }

    public void updateDisplayLines()
    {
        openStore();
        loadScores();
        closeStore();

        for (int i = 0; i < 5; i++)
        {
            displayLines[i] = names[i] + "   " + scores[i];
        }
    }

    public String getFirstName()
    {
        openStore();
        loadScores();
        closeStore();

        return names[0];
    }

    public int getFirstScore()
    {
        openStore();
        loadScores();
        closeStore();

        return scores[0];
    }

    public String getLastName()
    {
        openStore();
        loadScores();
        closeStore();

        return names[4];
    }

    public int getLastScore()
    {
        openStore();
        loadScores();
        closeStore();

        return scores[4];
    }

    public void reload()
    {
        openStore();
        loadScores();
        closeStore();
    }

    public String getName(int id)
    {
        openStore();
        loadScores();
        closeStore();

        // id must be 0 to 4.
        return names[id];
    }

    public void refresh()
    {
        // Same steps as reload.
        openStore();
        loadScores();
        closeStore();
    }

    public int getScore(int id)
    {
        openStore();
        loadScores();
        closeStore();

        return scores[id];
    }

    /**
     * Default scores descend from 100 to 20 in steps of 20.
     */
    public void resetDefaults()
    {
        names[0] = "老大";
        names[1] = "老二";
        names[2] = "老三";
        names[3] = "老四";
        names[4] = "小五";

        scores[0] = 100;
        scores[1] = 80;
        scores[2] = 60;
        scores[3] = 40;
        scores[4] = 20;
    }
}
