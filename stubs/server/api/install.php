{"status":1,"egg":5}
