package sibs.deswin.lib.io;

/**
 * Usage counters for one listener, connector or application-message channel. Most updates hold the
 * lock on this instance, but decActConnection's per-message counters and the response-time fields
 * in updMessageStats are written outside it.
 */
public class ConnectionStatistics implements IUpdateStatistics
{
    public static final int LISTENER = 1;
    public static final int CONNECTOR = 2;
    public static final int APPLMESSAGE = 3;

    private int type;                       //-- LISTENER | CONNECTOR | ...
    private String name;
    private int maxNbrConnections;          //-- Maximo de conexoes simultaneas
    private int curNbrConnections;          //-- Corrente numero de conexoes
    private int actNbrConnections;          //-- Corrente numero de conexoes activas
    private int totResExcp;                 //-- Total de excepção de recurso
    private int totTimeouts;                //-- Total de Time-Outs
    private int totNbrConnections;          //-- Total de conexoes desde o arranque
    private int totReqMessages;             //-- Total de Requests enviados por thread
    private int totRspMessages;             //-- Total de responses recebidos por thread
    private int conMessage0;                //-- conexoes que nao enviaram request
    private int conMessage1;                //-- conexoes que enviaram apenas 1 request
    private int conMessageN;                //-- conexoes que enviaram requests multiplos

    private long lstMinuteRef;              //-- Minuto de referencia dos totais do ultimo minuto
    private int nbrConMinute;               //-- Numero de conexoes no ultimo minuto
    private int nbrReqMinute;               //-- Numero de requests no ultimo minuto
    private int qntMinutes;                 //-- Quantidade de ultimos minutos
    private int avgConLastMinutes;          //-- Media de conexoes nos ultimos minutos
    private int totResExcpMinute;           //-- Total de excepção de recurso
    private int totConMinute;               //-- Total de conexoes no ultimo minuto
    private int totReqMinute;               //-- Total de Requests enviados por thread
    private int totTmtMinute;               //-- Total de Time-Outs no ultimo minuto

    private int maxRspTime;                 //-- Tempo de response maximo
    private int lstRspTime;                 //-- Tempo de response do ultimo request
    private int avgRspLastMessages;         //-- Tempo de response das ultimas messages
    private long sumRspTime;                //-- Totais do tempo de response

    private int nbrStatsMessages=100;       //-- Quantidade mensagens para calculo das medias
    private int tmpStatsActive=60;          //-- Quantidade de minutos para calculo das medias

    private long tsmpMaxRspTime;            //-- Data de ocorrencia do max respTime

    private IUpdateStatistics iUPD;

    /**
     * Contrutor principal
     */
    public ConnectionStatistics ()
    {
        // Minute reference as a count of whole minutes since the epoch, e.g. 125000 ms gives 2.
        // The other constructor leaves it at 0, so its first updMessageStats call always starts a
        // new minute.
        lstMinuteRef = System.currentTimeMillis() / 60000;
    }

    /**
     * Contrutor alternativo
     */
    public ConnectionStatistics (IUpdateStatistics piUPD)
    {
        iUPD = piUPD;
    }

    /**
     * Incrementa o corrente numero de Ligacoes
     */
    public void incNbrConnections ()
    {
        synchronized (this)
        {
            curNbrConnections++;
            totNbrConnections++;
            totConMinute++;
            // Peak of curNbrConnections since the last recycle or setMaxNbrConnections.
            if (curNbrConnections > maxNbrConnections)
                maxNbrConnections = curNbrConnections;
        }
    }

    /**
     * Decrementa o corrente numero de Ligacoes
     */
    public void decNbrConnections ()
    {
        synchronized (this)
        {
            curNbrConnections--;
        }
    }

    /**
     * Incrementa o numero de ligacoes activas
     */
    public void incActConnection ()
    {
        synchronized (this)
        {
            actNbrConnections++;
        }
    }

    /**
     * Decrementa o numero de ligacoes activas
     */
    public void decActConnection (int nbrReqMessages)
    {
        synchronized (this)
        {
            actNbrConnections--;
        }

        // 0 requests goes to conMessage0 and 1 to conMessage1. Any other value, negatives
        // included, goes to conMessageN.
        switch (nbrReqMessages)
        {
            case 0:
                conMessage0++;
                break;

            case 1:
                conMessage1++;
                break;

            default:
                conMessageN++;
                break;
        }
    }

    public void incResException ()
    {
        synchronized (this)
        {
            totResExcp++;
            totResExcpMinute++;
        }
    }

    /**
     * Time out do Aguarda por resposta
     * @param ntimeouts
     */
    public void incTimeout (int ntimeouts)
    {
        synchronized (this)
        {
            totTimeouts += ntimeouts;
            totTmtMinute += ntimeouts;
        }
    }

    /**
     * Actualizar as estatisticas dos requests/responses
     * @param nbrReqMessages
     * @param nbrRspMessages
     * @param plstRspTime
     */
    public void updMessageStats (int nbrReqMessages, int nbrRspMessages, int plstRspTime)
    {
        synchronized (this)
        {
            totReqMessages += nbrReqMessages;
            totReqMinute += nbrReqMessages;

            // Calls with no responses still count their requests but leave sumRspTime and the
            // response averages unchanged.
            if (nbrRspMessages > 0)
            {
                totRspMessages += nbrRspMessages;
                sumRspTime += plstRspTime;
            }
        }

        long t = System.currentTimeMillis();
        if (nbrRspMessages > 0)
        {
            lstRspTime = plstRspTime;

            if (plstRspTime > maxRspTime)
            {
                maxRspTime = plstRspTime;
                tsmpMaxRspTime = t;
            }

            // Until nbrStatsMessages responses have been counted, this is the plain mean
            // sumRspTime / totRspMessages. After that it is an integer moving average, avg + (x -
            // avg) / N. With N=100, avg=50 and x=150, (5000 - 50 + 150) / 100 = 51.
            if (totRspMessages < nbrStatsMessages)
                avgRspLastMessages = (int)(sumRspTime / totRspMessages);
            else
                avgRspLastMessages=(avgRspLastMessages*nbrStatsMessages-avgRspLastMessages+plstRspTime)/nbrStatsMessages; //-- Media movel
        }

        // Whole minutes since the epoch, on the same scale as lstMinuteRef.
        t /= 60000;

        //-- Alterou o minuto ?
        if (t != lstMinuteRef)
        {
            synchronized (this)
            {
                // The minute is checked again under the lock, so only the first thread to see a
                // new minute closes the old one. Others return here, and nothing follows this
                // block, so no work is skipped.
                if (t == lstMinuteRef)
                    return;
                lstMinuteRef = t;
                // The per-minute totals are copied before they are zeroed below. nbrConMinute and
                // nbrReqMinute therefore describe the last closed minute.
                nbrConMinute = totConMinute;
                nbrReqMinute = totReqMinute;

                // For the first tmpStatsActive minutes this is all connections divided by minutes
                // elapsed. After that it becomes a moving average: with tmpStatsActive=60, avg=10
                // and 70 connections in the minute, (600 - 10 + 70) / 60 = 11.
                if (qntMinutes < tmpStatsActive)
                {
                    qntMinutes ++;
                    avgConLastMinutes=totNbrConnections/qntMinutes;
                }
                else
                    avgConLastMinutes=(avgConLastMinutes*tmpStatsActive-avgConLastMinutes+nbrConMinute)/tmpStatsActive;

                // Limpa contadores ultimos minutos
                totConMinute = 0;
                // After this reset, the *Minute getters for requests, resource exceptions and
                // timeouts report the minute still in progress, not the closed one.
                totReqMinute = 0;
                totResExcpMinute = 0;
                totTmtMinute = 0;
            }
        }
    }

    public int getActNbrConnections ()
    {
        return actNbrConnections;
    }

    public long getConMessage0 ()
    {
        return conMessage0;
    }

    public long getConMessage1 ()
    {
        return conMessage1;
    }

    public long getConMessageN ()
    {
        return conMessageN;
    }

    /**
     * Retorna o tempo de response
     * @return
     */
    public int getLstRspTime ()
    {
        return lstRspTime;
    }

    public int getMaxNbrConnections ()
    {
        return maxNbrConnections;
    }

    public int getCurNbrConnections ()
    {
        return curNbrConnections;
    }

    public long getTsmpMaxRspTime ()
    {
        return tsmpMaxRspTime;
    }

    public int getMaxRspTime ()
    {
        return maxRspTime;
    }

    public long getSumRspTime ()
    {
        return sumRspTime;
    }

    public long getTotNbrConnections ()
    {
        return totNbrConnections;
    }

    public long getTotReqMessages ()
    {
        return totReqMessages;
    }

    public long getTotRspMessages ()
    {
        return totRspMessages;
    }

    public void setMaxNbrConnections (int pcurNbrConnections)
    {
        this.maxNbrConnections = pcurNbrConnections;
    }

    /**
     * Data do maximo tempo de response
     * @param ptsmpMaxRspTime
     */
    public void setTsmpMaxRspTime (long ptsmpMaxRspTime)
    {
        tsmpMaxRspTime = ptsmpMaxRspTime;
    }

    /**
     * Retorna o numero de conexoes do ultimo minuto
     */
    public int getNbrConMinute ()
    {
        return nbrConMinute;
    }

    /**
     * Retorna o numero de requests do ultimo minuto
     */
    public int getNbrReqMinute ()
    {
        return nbrReqMinute;
    }

    /**
     * Retorna o tempo medio de resposta de todos os Pedidos efectuados
     * @return
     */
    public long getAvgRspTime()
    {
        // The divisor is requests, not responses, so requests with no response lower this average.
        // It returns 0 before any request.
        if (totReqMessages==0)
            return 0;
        return sumRspTime/totReqMessages;
    }

    public void setActNbrConnections (int pactNbrConnections)
    {
        this.actNbrConnections = pactNbrConnections;
    }

    public void setConMessage0 (int pconMessage0)
    {
        this.conMessage0 = pconMessage0;
    }

    public void setConMessage1 (int pconMessage1)
    {
        this.conMessage1 = pconMessage1;
    }

    public void setConMessageN (int pconMessageN)
    {
        this.conMessageN = pconMessageN;
    }

    public void setLstRspTime (int plstRspTime)
    {
        this.lstRspTime = plstRspTime;
    }

    public void setMaxRspTime (int pmaxRspTime)
    {
        this.maxRspTime = pmaxRspTime;
    }

    public void setSumRspTime (long psumRspTime)
    {
        this.sumRspTime = psumRspTime;
    }

    public void setTotNbrConnections (int ptotNbrConnections)
    {
        this.totNbrConnections = ptotNbrConnections;
    }

    public void setTotReqMessages (int ptotReqMessages)
    {
        this.totReqMessages = ptotReqMessages;
    }

    public void setTotRspMessages (int ptotRspMessages)
    {
        this.totRspMessages = ptotRspMessages;
    }

    /**
     * Define o numero de conexoes do ultimo minuto
     * @param pnbrConMinute
     */
    public void setNbrConMinute (int pnbrConMinute)
    {
        nbrConMinute = pnbrConMinute;
    }

    /**
     * Define o numero de requests do ultimo minuto
     * @param pnbrReqMinute
     */
    public void setNbrReqMinute (int pnbrReqMinute)
    {
        nbrReqMinute = pnbrReqMinute;
    }

    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return name;
    }
    /**
     * @return Returns the type.
     */
    public int getType()
    {
        return type;
    }
    /**
     * @param pname The name to set.
     */
    public void setName(String pname)
    {
        this.name = pname;
    }
    /**
     * @param ptype The type to set.
     */
    public void setType(int ptype)
    {
        this.type = ptype;
    }
    /**
     * Metodo para resetar as estatisticas
     *
     */
    public void recycle()
    {
        // Resets only the cumulative and peak values. curNbrConnections, actNbrConnections, the
        // minute snapshots, the moving averages, qntMinutes and the per-minute exception and
        // timeout counts keep their values.
        maxNbrConnections = 0;    //-- Maximo de conexoes simultaneas
        totNbrConnections = 0;    //-- Total de conexoes desde o arranque
        totReqMessages = 0;       //-- Total de Requests enviados por thread
        totRspMessages = 0;       //-- Total de responses recebidos por thread
        totTimeouts = 0;          //-- Total de Time-Outs
        conMessage0 = 0;          //-- Numero de conexoes que enviaram 0 requests
        conMessage1 = 0;          //-- Numero de conexoes que enviaram 1 requests
        conMessageN = 0;          //-- Numero de conexoes que enviaram mais requests
        totResExcp = 0;           //-- Total de excepção de recurso
        totConMinute = 0;         //-- Total de conexoes no ultimo minuto
        totReqMinute = 0;         //-- Total de Requests enviados por thread
        tsmpMaxRspTime = 0;       //-- Timestamp de ocorrencia de maxRSP
        maxRspTime = 0;           //-- Tempo de response maximo
        lstRspTime = 0;           //-- Tempo de response do ultimo request
        sumRspTime = 0;
    }

    /**
     * Does nothing unless the instance was built with an IUpdateStatistics.
     */
    public void updateStatistics()
    {
        if (null != iUPD)
            iUPD.updateStatistics();
    }
    /**
     * Media Conexoes nos ultimos minutos
     * @return
     */
    public int getAvgConnections ()
    {
        if (qntMinutes == 0)
            return 0;
        // Integer arithmetic left to right: the division comes first. avgConLastMinutes=100 over
        // 30 minutes gives 3 * 60 = 180.
        return (this.avgConLastMinutes/qntMinutes*60);
    }
    /**
     * @return Returns the totTimeouts.
     */
    public int getTotTimeouts()
    {
        return totTimeouts;
    }

    /**
     * @return totTmtMinute
     */
    public int getTotTimeoutsMinute()
    {
        return totTmtMinute;
    }

    /**
     * @param ptotTimeouts The totTimeouts to set.
     */
    public void setTotTimeouts(int ptotTimeouts)
    {
        this.totTimeouts = ptotTimeouts;
    }
    /**
     * @param pnbrStatsMessages
     */
    public void setNbrStatsMessages(int pnbrStatsMessages)
    {
        // Must be positive. With 0, the next response goes to the moving-average branch and
        // divides by zero.
        nbrStatsMessages=pnbrStatsMessages;
    }
    /**
     * @param ptmpStatsActive
     */
    public void setTmpStatsActive(int ptmpStatsActive)
    {
        // Must be positive. With 0, the next minute change goes to the moving-average branch and
        // divides by zero.
        tmpStatsActive=ptmpStatsActive;
    }
    /**
     * @return Returns the avgConLastMinutes.
     */
    public int getAvgConLastMinutes()
    {
        return avgConLastMinutes;
    }
    /**
     * @param ptotConQntMinutes The avgConLastMinutes to set.
     */
    public void setAvgConLastMinutes(int ptotConQntMinutes)
    {
        this.avgConLastMinutes = ptotConQntMinutes;
    }
    /**
     * @return Returns the avgRspLastMessages.
     */
    public int getAvgRspLastMessages()
    {
        return avgRspLastMessages;
    }
    /**
     * @param ptotRspQntMessages The avgRspLastMessages to set.
     */
    public void setAvgRspLastMessages(int ptotRspQntMessages)
    {
        this.avgRspLastMessages = ptotRspQntMessages;
    }
    /**
     * Total de excepçoes de recursos
     * @return
     */
    public int getTotResExcp()
    {
        return totResExcp;
    }
    /**
     * Define o total de excepçoes de recursos
     * @param ptotResExcp
     */
    public void setTotResExcp(int ptotResExcp)
    {
        this.totResExcp=ptotResExcp;
    }
    /**
     * Total de excepçoes de recursos no ultimo minuto
     * @return
     */
    public int getTotResExcpMinute()
    {
        return totResExcpMinute;
    }
}
