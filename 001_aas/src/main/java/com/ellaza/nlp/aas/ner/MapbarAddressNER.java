/*
 * Reassigns address entity flags on an already tokenized AASResult and merges entity tokens with
 * the unrecognized tokens in front of them. addressNER first scans back from the end to the last
 * token with an entity-range flag. It then walks toward the front, counting runs of Unknown tokens
 * and widening the entity token over a run where LENGTH_MATRIX allows that run's length. Tokens
 * are collected in reverse order, and generateAASResultTokenArray restores text order and re-flags
 * leftover Unknown tokens through the shared MapbarAASDAT instance. The length matrix is loaded
 * once from a class resource when the class initializes.
 */
package com.ellaza.nlp.aas.ner;

import com.ellaza.nlp.aas.AASResult;
import com.ellaza.nlp.aas.AASResultFlag;
import com.ellaza.nlp.aas.AASResultToken;
import com.ellaza.nlp.aas.index.MapbarAASDAT;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MapbarAddressNER
{
  private static final MapbarAASDAT MAPBAR_AAS_DAT = MapbarAASDAT.getInstance();
  /**
   * The row is an entity flag minus 200 and the column is the number of Unknown tokens in a gap
   * plus one; true means the gap may be absorbed into the entity token.
   */
  private static boolean[][] LENGTH_MATRIX = null;
  
  static
  {
    try
    {
		loadLengthMatrix();
	}
    catch (IOException e)
    {
		// A missing or short Length.Matrix resource makes class initialization fail, so addressNER
		// cannot run without it.
		throw new RuntimeException(e);
	}
  }

  public static AASResult addressNER(AASResult aasResult)
  {
    // Holds output tokens back to front; generateAASResultTokenArray reverses it.
    ArrayList<AASResultToken> aList = new ArrayList<AASResultToken>();
    //back query
    int tLength = aasResult.tokens.length;
    int count = 0;
    // Tokens after the last entity-range token are kept unchanged, except that BOS becomes
    // Unknown; null slots are skipped and so dropped.
    for(int i=aasResult.tokens.length-1;i>=0;i--)
    {
      if(aasResult.tokens[i] == null)
      {
        continue;
      }

      if(AASResultFlag.Entity_MIN_VALUE <= aasResult.tokens[i].flag && aasResult.tokens[i].flag<=AASResultFlag.Entity_MAX_VALUE)
      {
        tLength = i;
        break;
      }

      aasResult.tokens[i].flag = aasResult.tokens[i].flag == AASResultFlag.BOS ? AASResultFlag.Unknown : aasResult.tokens[i].flag;

      aList.add(aasResult.tokens[i]);
    }

    // No entity-range token was found, and the array is rebuilt only when null slots were skipped.
    if(tLength ==aasResult.tokens.length )
    {
      aasResult.tokens = aasResult.tokens.length == aList.size() ?
    		  aasResult.tokens : generateAASResultTokenArray(aList,aasResult.text);
      return aasResult;
    }
    //front query
    AASResultToken bToken = aasResult.tokens[tLength];
    for(int i=tLength-1; i>=0;i--)
    {
      // Unknown tokens are only counted here; when the next known token is reached, they are
      // either absorbed into bToken or re-added after it.
      if(aasResult.tokens[i].flag == AASResultFlag.Unknown)
      {
        count ++ ;
        continue;
      }

      
      AASResultToken eToken = aasResult.tokens[i];

      // extend the suffix token back to the preceding token if the gap length is allowed
      if( AASResultFlag.Entity_MIN_VALUE<=bToken.flag && bToken.flag<=AASResultFlag.Entity_MAX_VALUE && LENGTH_MATRIX[bToken.flag-200][count+1]
          && !( !(AASResultFlag.Nation<=eToken.flag && eToken.flag<=AASResultFlag.Entity_MAX_VALUE) && eToken.flag != AASResultFlag.BOS && eToken.flag != AASResultFlag.Punctuation))
      {
        // This is the gap from the end of eToken to the start of bToken. For example, eToken at
        // offset 4 with length 3 and bToken at 10 give 3, so bToken moves to offset 7 and grows by
        // 3 characters.
        int tmp = bToken.offset-eToken.offset-eToken.length;
        bToken.length += tmp;
        bToken.offset -= tmp;
        bToken.confidenceScore = 50;
        bToken.flag -= 200;
        aList.add(bToken);
      }
      else
      {
        // Flags from Entity_MIN_VALUE through BOS become Unknown with zero confidence. The skipped
        // Unknown tokens are then re-added from nearest to farthest, so the final reversal puts
        // them back in text order.
        bToken.flag = AASResultFlag.Entity_MIN_VALUE<=bToken.flag && bToken.flag<=AASResultFlag.BOS ? AASResultFlag.Unknown : bToken.flag;
        bToken.confidenceScore = bToken.flag == AASResultFlag.Unknown ? 0f : bToken.confidenceScore;
        aList.add(bToken);

        for(int j=i+count;j>i;j--)
        {
          aList.add(aasResult.tokens[j]);
        }
      }

      count = 0;
      bToken = eToken;
    }

    // The run before the first known token is handled the same way, except that an absorbed run
    // extends bToken to offset 0.
    if( AASResultFlag.Entity_MIN_VALUE<=bToken.flag && bToken.flag<=AASResultFlag.Entity_MAX_VALUE && LENGTH_MATRIX[bToken.flag-200][count+1] )
    {
      bToken.length += bToken.offset;
      bToken.offset = 0;
      bToken.confidenceScore = 50;
      bToken.flag -= 200;
      aList.add(bToken);
    }
    else
    {
      bToken.flag = AASResultFlag.Entity_MIN_VALUE<=bToken.flag && bToken.flag<=AASResultFlag.BOS ? AASResultFlag.Unknown : bToken.flag;
      bToken.confidenceScore = bToken.flag == AASResultFlag.Unknown ? 0f : bToken.confidenceScore;
      aList.add(bToken);

      for(int j=count-1;j>=0;j--)
      {
        aList.add(aasResult.tokens[j]);
      }

    }


    aasResult.tokens = generateAASResultTokenArray(aList,aasResult.text);
    return aasResult;
  }

  private static AASResultToken[] generateAASResultTokenArray(ArrayList<AASResultToken> aList,char[] wordsChars)
  {
    AASResultToken[] returnValue = new AASResultToken[aList.size()];

    for(int i=0;i<returnValue.length;i++)
    {
      // Reading aList from its end restores text order.
      returnValue[i] = aList.get(returnValue.length-i-1);

      if(returnValue[i].flag == AASResultFlag.Unknown)
      {
        // For a still-Unknown token with phrases, the span from its last phrase's start to the
        // token's end is looked up; phrase offsets are relative to the token. Results above 200
        // are reduced by 200.
        if(returnValue[i].phrase!=null && returnValue[i].phrase.length>0)
        {
          int b = returnValue[i].offset+returnValue[i].phrase[returnValue[i].phrase.length-1].offset;
          int e = returnValue[i].offset+returnValue[i].length;
          returnValue[i].flag = MAPBAR_AAS_DAT.flag(wordsChars, b, e);
          returnValue[i].flag = returnValue[i].flag>200?(returnValue[i].flag-200):returnValue[i].flag;
        }
      }
    }
    return returnValue;
  }
  
  private static synchronized void loadLengthMatrix() throws IOException
  {
    // The resource is read as two ints for rows and columns, then one byte per cell in row-major
    // order, with nonzero meaning true. The path is relative to this class's package.
    DataInputStream in = new DataInputStream(MapbarAddressNER.class.getResource("Length.Matrix").openStream());
    LENGTH_MATRIX = new boolean[in.readInt()][in.readInt()];
    for(int i=0;i<LENGTH_MATRIX.length;i++)
    {
      for(int j=0;j<LENGTH_MATRIX[i].length;j++)
      {
        LENGTH_MATRIX[i][j] = in.readByte()!=0;
      }
    }
    in.close();
  }

}
